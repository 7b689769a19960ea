package com.pridalio.android.gamebase.auth.transfer;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * Transfer account calls; each reports its result once through its callback.
 */
public interface AuthTransferApi {

    /**
     * AuthTransferImpl parses the token from the reply even on failure; it is null when parsing
     * fails.
     */
    interface IdpLoginCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException e);
    }

    /**
     * info is null when the reply carries no readable transfer info, even on success.
     */
    interface AskTransferAccountCallback {
        void onSuccess(TransferAccountInfo info);

        void onFailure(TransferAccountInfo info, GamebaseException e);
    }

    /**
     * Same as above: info may be null on success as on failure.
     */
    interface IssueTransferAccountCallback {
        void onSuccess(TransferAccountInfo info);

        void onFailure(TransferAccountInfo info, GamebaseException e);
    }

    /**
     * Same rule: info may be null whichever method is called.
     */
    interface RenewTransferAccountCallback {
        void onSuccess(TransferAccountInfo info);

        void onFailure(TransferAccountInfo info, GamebaseException e);
    }

    void requestTransferAccountWithIdpLogin(@NonNull String accountId,
                                            @NonNull String accountPassword,
                                            @NonNull AuthProviderConfiguration authProviderConfiguration,
                                            @NonNull AuthProviderCredential authProviderCredential,
                                            @NonNull IdpLoginCallback callback);

    void askTransferAccount(@NonNull String userId, @NonNull String accessToken,
                            @NonNull AskTransferAccountCallback callback);

    void issueTransferAccount(@NonNull String userId, @NonNull String accessToken,
                              @NonNull IssueTransferAccountCallback callback);

    /**
     * The mode, target type, account id and password all come from the configuration.
     */
    void renewTransferAccount(@NonNull String userId, @NonNull String accessToken,
                              @NonNull TransferAccountRenewConfiguration configuration,
                              @NonNull RenewTransferAccountCallback callback);
}
