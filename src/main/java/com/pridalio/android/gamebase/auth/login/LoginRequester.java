/*
 * Sends the two login requests over the shared WebSocketManager and turns each reply into a
 * callback. A request method validates its inputs, builds a request object that carries the server
 * API version and app id given at construction, and registers a static handler for the reply. Each
 * handler first parses an AuthToken from the raw reply. It then checks for a transport exception,
 * then a missing or unsuccessful reply, and reports success only if none of these applies. All
 * three fields are final and set once in the constructor.
 */
package com.pridalio.android.gamebase.auth.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.WebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrorFactory;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;

public final class LoginRequester implements LoginApi {

    public static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.login.AuthLogin";
    public static final String LOG_TAG = "AuthLogin";
    /**
     * These are the fixed reset flags for failures that have no server policy to read. RETRYABLE
     * fills the shouldClearAuthToken slot and NON_RETRYABLE fills shouldResetLastLoggedInProvider.
     */
    public static final boolean RETRYABLE = true;
    public static final boolean NON_RETRYABLE = false;

    /**
     * Checks run in this order: exception, then null response, then unsuccessful reply, then
     * success. Each branch returns, so one callback method is invoked per reply.
     */
    private static void handleTokenLoginResponse(final TokenLoginCallback callback,
                                                 @NonNull final WebSocket webSocket,
                                                 @Nullable final WebSocketResponse response,
                                                 @Nullable final GamebaseException exception) {
        // The body is parsed first so that a failure can still hand over any token it holds.
        AuthToken authToken = null;
        try {
            // A null response makes getRawResponse() throw here. The catch absorbs that, as it does
            // malformed JSON, and authToken stays null.
            authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(LOG_TAG, e.getMessage());
        }

        if (exception != null) {
            // A transport error keeps the parsed token, if any, and uses the fixed flags: clear
            // the token and keep the last provider.
            callback.onFailure(authToken, exception, RETRYABLE, NON_RETRYABLE);
            return;
        }
        // This is reached only when no exception was given. Such a reply is reported as an unknown
        // auth error and is also sent as an internal report.
        if (response == null) {
            Logger.w(LOG_TAG, "GamebaseException is null but response is null, too!");
            GamebaseException e = GamebaseError.newErrorWithAppendMessage(CLASS_NAME,
                    GamebaseError.AUTH_UNKNOWN_ERROR,
                    "GamebaseException is null but response is null, too!");
            GamebaseInternalReportKt.sendInternalReport("AuthLogin.loginWithGamebaseAccessToken",
                    "GamebaseException is null but response is null, too!", e, null);
            // The token is passed as null because there was no body to parse.
            callback.onFailure(null, e, RETRYABLE, NON_RETRYABLE);
            return;
        }

        if (!response.isSuccessful()) {
            Logger.v(LOG_TAG, "Request tokenLogin failed (" + response.getRawResponse() + ")");
            // Here the reset flags come from the reply's auth policy instead of the fixed defaults
            // used above.
            final boolean isRetryable = response.isResetAuthToken();
            final boolean isNonRetryable = response.isResetLastLoggedInProvider();
            // For example, a failed reply whose policy says to reset the token but keep the
            // provider gives the flags true, false. The error is built from the reply by
            // AuthErrorFactory.
            callback.onFailure(authToken, AuthErrorFactory.fromResponse(CLASS_NAME, "tokenLogin", response), isRetryable, isNonRetryable);
            return;
        }

        Logger.d(LOG_TAG, "Request tokenLogin successful");
        Logger.i(LOG_TAG, "authToken received");
        // authToken is null here if the body did not parse, because the parse failure was only
        // logged.
        callback.onSuccess(authToken);
    }

    /**
     * Follows the same order as the token handler but has no reset flags. A null response without
     * an exception goes to Validate instead of being reported as an unknown error.
     */
    private static void handleIdpLoginResponse(final IdpLoginCallback callback,
                                               @NonNull final WebSocket webSocket,
                                               @Nullable final WebSocketResponse response,
                                               @Nullable final GamebaseException exception) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(LOG_TAG, e.getMessage());
        }

        if (exception != null) {
            callback.onFailure(authToken, exception);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccessful()) {
            Logger.v(LOG_TAG, "Request idpLogin failed (" + response.getRawResponse() + ")");
            callback.onFailure(authToken, AuthErrorFactory.fromResponse(CLASS_NAME, "tokenLogin", response));
            return;
        }

        Logger.d(LOG_TAG, "Request idpLogin successful");
        Logger.i(LOG_TAG, "authToken received");
        callback.onSuccess(authToken);
    }

    private final WebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    /**
     * gamebaseWebSocket is stored as given. serverApiVersion and appId are placed into every
     * request built here.
     */
    public LoginRequester(final WebSocketManager gamebaseWebSocket,
                          @NonNull final String serverApiVersion,
                          @NonNull final String appId) {
        this.webSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void requestTokenLogin(@NonNull final String providerName,
                                   @Nullable final String headerAccessToken,
                                   @NonNull final String payloadAccessToken,
                                   @Nullable final String subCode,
                                   @Nullable final Map<String, Object> authExtraParams,
                                   @NonNull final TokenLoginCallback callback) {
        Logger.d(LOG_TAG, "requestTokenLogin()");

        // Only providerName and payloadAccessToken must be non-empty. headerAccessToken, subCode
        // and authExtraParams go to the request as given, even when null.
        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(payloadAccessToken, "accessToken");

        final TokenLoginRequest tokenLoginRequest = new TokenLoginRequest(providerName, headerAccessToken,
                payloadAccessToken, subCode, authExtraParams, serverApiVersion, appId);
        // The lambda binds the caller's callback and passes the socket, response and exception
        // straight to the handler. The result is delivered only through that callback.
        webSocket.request(tokenLoginRequest, (v,w,x) -> handleTokenLoginResponse(callback, v, w, x));
    }

    @Override
    public void requestLoginWithIdPCredential(@NonNull final AuthProviderConfiguration authProviderConfiguration,
                                               @NonNull final AuthProviderCredential authProviderCredential,
                                               @NonNull final IdpLoginCallback callback) {
        Logger.d(LOG_TAG, "requestLoginWithIdPCredential()");

        // Both objects are required. Their contents are not inspected here but are handed to
        // IdPLoginRequest.
        Validate.checkNotNull(authProviderConfiguration, "authProviderConfiguration");
        Validate.checkNotNull(authProviderCredential, "authProviderCredential");

        final IdPLoginRequest idPLoginRequest =
                new IdPLoginRequest(authProviderConfiguration, authProviderCredential,
                        serverApiVersion, appId);
        webSocket.request(idPLoginRequest, (v, w, x) -> handleIdpLoginResponse(callback, v, w, x));
    }
}
