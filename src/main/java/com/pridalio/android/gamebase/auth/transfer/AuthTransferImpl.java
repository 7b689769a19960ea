package com.pridalio.android.gamebase.auth.transfer;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.WebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrorFactory;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.GetTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import org.json.JSONObject;

import java.util.function.BiConsumer;

/**
 * Sends the transfer account requests over the shared web socket. As in the mapping calls, the
 * reply is parsed first, so a failure still hands on what it carried.
 */
public final class AuthTransferImpl implements AuthTransferApi {
    /**
     * This name, not AuthTransferImpl's, is passed to the error factory.
     */
    private static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.transfer.AuthTransfer";
    private static final String LOG_TAG = "AuthTransfer";

    private final WebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    public AuthTransferImpl(final WebSocketManager webSocket,
                            @NonNull final String serverApiVersion,
                            @NonNull final String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /** Calls back with what the reply carried and, on failure, the error. */
    private void send(final WebSocketRequest request, final BiConsumer<WebSocketResponse, GamebaseException> result) {
        // The socket argument is unused; the reply and the error decide the outcome.
        webSocket.request(request, (socket, response, e) -> {
            // A transport error is passed on with the reply as given; the parsers below turn a
            // missing reply into null.
            if (e != null) {
                result.accept(response, e);
            } else if (!response.isSuccessful()) {
                // The raw reply is logged only on failure, at verbose level; success logs just the
                // API id.
                Logger.v(LOG_TAG, "Request " + request.getApiId() + " failed (" + response.getRawResponse() + ")");
                // The error is built from the reply and tagged with CLASS_NAME and the API id.
                result.accept(response, AuthErrorFactory.fromResponse(CLASS_NAME, request.getApiId(), response));
            } else {
                Logger.d(LOG_TAG, "Request " + request.getApiId() + " successful");
                // A null error marks success for the handlers below.
                result.accept(response, null);
            }
        });
    }

    /** Null when the reply carries none (or there is no reply). */
    private static TransferAccountInfo transferAccountInfo(WebSocketResponse response) {
        // Any failure here, a null reply or a missing or non-JSON transfer field, gives null, so
        // parsing never throws into the callback.
        try {
            return ValueObject.fromJson(new JSONObject(response.getTransfer()), TransferAccountInfo.class);
        } catch (Exception e) {
            Logger.v(LOG_TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    public void requestTransferAccountWithIdpLogin(@NonNull String accountId, @NonNull String accountPassword,
                                                   @NonNull AuthProviderConfiguration authProviderConfiguration,
                                                   @NonNull AuthProviderCredential authProviderCredential,
                                                   @NonNull IdpLoginCallback callback) {
        send(new TransferAccountWithIdPLoginRequest(accountId, accountPassword, authProviderConfiguration,
                authProviderCredential, serverApiVersion, appId), (response, e) -> {
            AuthToken authToken = null;
            try {
                // Parsed before e is checked, so onFailure also gets any token the reply held; a
                // null reply leaves it null.
                authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
            } catch (Exception error) {
                Logger.v(LOG_TAG, String.valueOf(error.getMessage()));
            }
            // Exactly one callback method runs per reply.
            if (e != null) {
                callback.onFailure(authToken, e);
            } else {
                callback.onSuccess(authToken);
            }
        });
    }

    @Override
    public void askTransferAccount(@NonNull String userId, @NonNull String accessToken,
                                   @NonNull AskTransferAccountCallback callback) {
        send(new GetTransferAccountRequest(userId, accessToken, serverApiVersion, appId), (response, e) -> {
            if (e != null) {
                // Both branches hand on the reply's transfer info, null when it has none.
                callback.onFailure(transferAccountInfo(response), e);
            } else {
                callback.onSuccess(transferAccountInfo(response));
            }
        });
    }

    @Override
    public void issueTransferAccount(@NonNull String userId, @NonNull String accessToken,
                                     @NonNull IssueTransferAccountCallback callback) {
        send(new IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId), (response, e) -> {
            if (e != null) {
                callback.onFailure(transferAccountInfo(response), e);
            } else {
                callback.onSuccess(transferAccountInfo(response));
            }
        });
    }

    @Override
    public void renewTransferAccount(@NonNull String userId, @NonNull String accessToken,
                                     @NonNull TransferAccountRenewConfiguration configuration,
                                     @NonNull RenewTransferAccountCallback callback) {
        send(new RenewTransferAccountRequest(userId, accessToken, configuration.getRenewalModeType(),
                configuration.getRenewalTargetType(), configuration.getAccountId(),
                configuration.getAccountPassword(), serverApiVersion, appId), (response, e) -> {
            if (e != null) {
                callback.onFailure(transferAccountInfo(response), e);
            } else {
                callback.onSuccess(transferAccountInfo(response));
            }
        });
    }
}
