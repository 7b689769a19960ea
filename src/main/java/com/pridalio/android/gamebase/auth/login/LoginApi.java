/*
 * Declares the two server login calls: one exchanges existing access tokens for a fresh AuthToken,
 * and one logs in with an identity provider's configuration and credential. Both report their
 * outcome through their own callback, and each failure callback can still carry an AuthToken.
 */
package com.pridalio.android.gamebase.auth.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.Map;

public interface LoginApi {

    /**
     * Token login failures carry two separate reset flags, taken from the server reply's auth
     * policy or from fixed defaults.
     */
    interface TokenLoginCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException e, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider);
    }
    /**
     * Takes the provider name and two access tokens, plus an optional subCode and extra
     * parameters. The outcome arrives on the callback, not as a return value.
     */
    void requestTokenLogin(@NonNull final String providerName,
                            @NonNull final String headerAccessToken,
                            @NonNull final String payloadAccessToken,
                            @Nullable final String subCode,
                            @Nullable final Map<String, Object> authExtraParams,
                            @NonNull final TokenLoginCallback callback);

    interface IdpLoginCallback {
        void onSuccess(AuthToken authToken);

        /**
         * Unlike token login, an IdP login failure carries no reset flags.
         */
        void onFailure(AuthToken authToken, GamebaseException e);
    }
    void requestLoginWithIdPCredential(@NonNull final AuthProviderConfiguration authProviderConfiguration,
                                        @NonNull final AuthProviderCredential authProviderCredential,
                                        @NonNull final IdpLoginCallback callback);
}
