/*
 * Sends the four mapping requests over the shared WebSocketManager and relays each reply to the
 * caller's callback. Each public method validates its arguments, builds a request carrying the
 * server API version and app id fixed at construction, and registers one of four static reply
 * handlers. Each handler parses an AuthToken from the raw reply, reports a transport exception if
 * there is one, and then requires a response. It reports an unsuccessful reply as an error built
 * by AuthErrorFactory and otherwise succeeds. The handlers differ only in log text, the API name
 * given to AuthErrorFactory and the callback type.
 */
package com.pridalio.android.gamebase.auth.mapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.WebSocketManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.AuthErrorFactory;
import com.pridalio.android.gamebase.auth.request.AddMappingForciblyRequest;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public final class MappingManager implements MappingApi {

    /**
     * This source name goes into errors built by AuthErrorFactory; LOG_TAG tags every log line
     * here.
     */
    private static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.mapping.AuthMapping";
    private static final String LOG_TAG = "AuthMapping";

    /**
     * Handles replies to plain addMapping. Parsing comes before the exception check, so a failed
     * call can still hand back any token found in the body.
     */
    private static void onAddMappingResponse(final AddMappingCallback callback,
                                             @NonNull final WebSocket webSocket,
                                             @Nullable final WebSocketResponse response,
                                             @Nullable final GamebaseException e) {
        AuthToken authToken = null;
        try {
            // A null response makes getRawResponse() throw. The catch absorbs that along with parse
            // errors, so authToken is left null.
            authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
        } catch (Exception error) {
            Logger.v(LOG_TAG, error.getMessage());
        }

        // A transport exception takes precedence over whatever the body held. The parsed token,
        // possibly null, is passed along with it.
        if (e != null) {
            callback.onFailure(authToken, e);
            return;
        }

        // Without an exception a response must exist, and this check runs before isSuccessful() is
        // called on it.
        Validate.checkNotNull(response, "response");

        if (!response.isSuccessful()) {
            Logger.v(LOG_TAG, "Request addMapping failed (" + response.getRawResponse() + ")");
            // The error is built from the reply. This callback has no reset flags, unlike token
            // login.
            callback.onFailure(authToken, AuthErrorFactory.fromResponse(CLASS_NAME,"addMapping",response));
            return;
        }

        Logger.d(LOG_TAG, "Request addMapping successful");
        Logger.i(LOG_TAG, "authToken received");
        // authToken is null if the body failed to parse, because that failure was only logged.
        callback.onSuccess(authToken);
    }

    /**
     * Uses the same steps as the add handler but reports to a RemoveMappingCallback. Success still
     * returns the AuthToken parsed from the reply.
     */
    private static void onRemoveMappingResponse(final RemoveMappingCallback callback,
                                                @NonNull final WebSocket webSocket,
                                                @Nullable final WebSocketResponse response,
                                                @Nullable final GamebaseException e) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
        } catch (Exception error) {
            Logger.v(LOG_TAG, error.getMessage());
        }

        if (e != null) {
            callback.onFailure(authToken, e);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccessful()) {
            Logger.v(LOG_TAG, "Request removeMapping failed (" + response.getRawResponse() + ")");
            callback.onFailure(authToken, AuthErrorFactory.fromResponse(CLASS_NAME,"removeMapping",response));
            return;
        }

        Logger.d(LOG_TAG, "Request removeMapping successful");
        Logger.i(LOG_TAG, "authToken received");
        callback.onSuccess(authToken);
    }

    /**
     * Handles replies to addMappingForciblyWithCredential, using the same steps as the plain add
     * handler.
     */
    private static void onAddMappingWithKeyResponse(final AddMappingCallback callback,
                                                    @NonNull final WebSocket webSocket,
                                                    @Nullable final WebSocketResponse response,
                                                    @Nullable final GamebaseException e) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
        } catch (Exception error) {
            Logger.v(LOG_TAG, error.getMessage());
        }

        if (e != null) {
            callback.onFailure(authToken, e);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccessful()) {
            Logger.v(LOG_TAG, "Request addMapping failed (" + response.getRawResponse() + ")");
            callback.onFailure(authToken, AuthErrorFactory.fromResponse(CLASS_NAME, "addMapping", response));
            return;
        }

        Logger.d(LOG_TAG, "Request addMapping successful");
        Logger.i(LOG_TAG, "authToken received");
        callback.onSuccess(authToken);
    }

    /**
     * Handles replies to the ticket-based addMappingForcibly; only the log text differs from the
     * other add handlers.
     */
    private static void onAddMappingForciblyResponse(final AddMappingCallback callback,
                                                     @NonNull final WebSocket webSocket,
                                                     @Nullable final WebSocketResponse response,
                                                     @Nullable final GamebaseException e) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getRawResponse(), AuthToken.class);
        } catch (Exception error) {
            Logger.v(LOG_TAG, error.getMessage());
        }

        if (e != null) {
            callback.onFailure(authToken, e);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccessful()) {
            Logger.v(LOG_TAG, "Request addMappingForcibly failed (" + response.getRawResponse() + ")");
            callback.onFailure(authToken, AuthErrorFactory.fromResponse(CLASS_NAME, "addMapping", response));
            return;
        }

        Logger.d(LOG_TAG, "Request addMappingForcibly successful");
        Logger.i(LOG_TAG, "authToken received");
        callback.onSuccess(authToken);
    }

    /**
     * Set once in the constructor. serverApiVersion and appId are placed into every request this
     * class builds.
     */
    private final WebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    public MappingManager(final WebSocketManager gamebaseWebSocket,
                          @NonNull final String serverApiVersion,
                          @NonNull final String appId) {
        this.webSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void addMappingForcibly(@NonNull final String userId,
                                   @NonNull final String currentUserAccessToken,
                                   @NonNull final ForcingMappingTicket forcingMappingTicket,
                                   @NonNull final AddMappingCallback callback) {
        Logger.d(LOG_TAG, "requestAddMapping forcibly()");

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(currentUserAccessToken, "currentUserAccessToken");
        // Reading a field of a null ticket throws NullPointerException before Validate sees it.
        // All three ticket fields must be non-empty.
        Validate.checkNotEmpty(forcingMappingTicket.forcingMappingKey, "forcingMappingKey");
        Validate.checkNotEmpty(forcingMappingTicket.idPCode, "idPCode");
        Validate.checkNotEmpty(forcingMappingTicket.accessToken, "mappedUserAccessToken");

        // The whole ticket goes into the request together with the user id and the current user's
        // access token.
        AddMappingForciblyRequest request = new AddMappingForciblyRequest(userId, currentUserAccessToken,
            forcingMappingTicket, serverApiVersion, appId);
        webSocket.request(request, (v, w, x) -> onAddMappingForciblyResponse(callback, v, w, x));
    }

    @Override
    public void addMappingForciblyWithCredential(@NonNull final String userId,
                                                 @NonNull final String accessToken,
                                                 @NonNull final String forcingMappingKey,
                                                 @NonNull final AuthProviderConfiguration authProviderConfiguration,
                                                 @NonNull final AuthProviderCredential authProviderCredential,
                                                 @NonNull final AddMappingCallback callback) {
        Logger.d(LOG_TAG, "requestAddMapping forcibly()");

        // Only userId and forcingMappingKey are checked here. accessToken, the configuration and
        // the credential go to the request as given.
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(forcingMappingKey, "forcingMappingKey");

        // Passes true and the key where addMapping passes false and no key. Both build an
        // AddMappingRequest.
        AddMappingRequest request = new AddMappingRequest(userId, accessToken, true, forcingMappingKey,
            authProviderConfiguration, authProviderCredential, serverApiVersion, appId);
        // Replies go to onAddMappingWithKeyResponse, not to the plain add handler, though both
        // take an AddMappingCallback.
        webSocket.request(request, (v, w, x) -> onAddMappingWithKeyResponse(callback, v, w, x));
    }

    @Override
    public void addMapping(@NonNull final String userId,
                           @NonNull final String accessToken,
                           @NonNull final AuthProviderConfiguration authProviderConfiguration,
                           @NonNull final AuthProviderCredential authProviderCredential,
                           @NonNull final AddMappingCallback callback) {
        Logger.d(LOG_TAG, "requestAddMapping()");

        // userId, the configuration and the credential are checked here, but accessToken is not.
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotNull(authProviderConfiguration, "providerConfiguration");
        Validate.checkNotNull(authProviderCredential, "providerCredential");

        AddMappingRequest request = new AddMappingRequest(userId, accessToken, false, authProviderConfiguration,
            authProviderCredential, serverApiVersion, appId);
        // The lambda binds the callback and passes the socket, response and exception through
        // unchanged.
        webSocket.request(request, (v, w, x) -> onAddMappingResponse(callback, v, w, x));
    }

    @Override
    public void removeMapping(@NonNull final String providerName,
                              @NonNull final String userId,
                              @NonNull final String accessToken,
                              @NonNull final RemoveMappingCallback callback) {
        Logger.d(LOG_TAG, "requestRemoveMapping()");

        // All three strings must be non-empty before the request is built.
        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        RemoveMappingRequest request = new RemoveMappingRequest(providerName, userId, accessToken, serverApiVersion, appId);
        // The result arrives only through the callback; the method itself returns nothing.
        webSocket.request(request, (v, w, x) -> onRemoveMappingResponse(callback, v, w, x));
    }
}
