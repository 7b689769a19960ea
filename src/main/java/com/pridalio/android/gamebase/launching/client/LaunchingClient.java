/*
 * Sends launching-info and launching-status requests through the shared WebSocket manager and
 * turns each reply into a typed result for a caller's callback. Each request method reads the user
 * id, timestamp and access token from the UserInfoProvider, and the server API version and app id
 * from the system info singleton. It then builds the request and registers a lambda that forwards
 * the session, response and any transport exception to a static handler. Both handlers pass a null
 * result whenever they pass an exception, and both tolerate a null callback.
 */
package com.pridalio.android.gamebase.launching.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.WebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launchingclient.request.LaunchingInfoRequest;
import com.pridalio.android.gamebase.launchingclient.request.LaunchingStatusRequest;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public final class LaunchingClient {
    private static final String TAG = "LaunchingClient";
    /**
     * Source of the per-user request fields; it stays null until setUserInfoProvider is called.
     */
    private UserInfoProvider userInfoProvider;

    public LaunchingClient() {

    }

    public void setUserInfoProvider(@NonNull UserInfoProvider adapter) {
        this.userInfoProvider = adapter;
    }

    /**
     * A transport exception short-circuits: it goes to the callback as is, and the response is
     * never inspected. Otherwise a successful response is parsed from its raw JSON into
     * LaunchingInfo. A failed one has its raw body logged and is converted to a GamebaseException
     * tagged with this class and the getLaunching operation.
     */
    private static void handleLaunchingInfoResponse(final GamebaseDataCallback<LaunchingInfo> callback, WebSocket wSession, WebSocketResponse response, GamebaseException wException) {
        LaunchingInfo launchingInfo = null;
        GamebaseException gamebaseException = null;

        if (wException != null) {
            if (callback != null) {
                callback.onCallback(null, wException);
            }
            return;
        }

        Validate.checkNotNull(response, "response");
        if (response.isSuccessful()) {
            Logger.v(TAG, "Request getLaunching successful.");
            launchingInfo = ValueObject.fromJson(response.getRawResponse(), LaunchingInfo.class);
        } else {
            Logger.v(TAG, "Request getLaunching failed (" + response.getRawResponse() + ")");
            gamebaseException = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching");
        }

        if (callback != null) {
            callback.onCallback(launchingInfo, gamebaseException);
        }
    }

    /**
     * Same three outcomes as handleLaunchingInfoResponse, written with the transport exception
     * preloaded as the error. The status reply is parsed with the whole LaunchingInfo shape, and
     * only its status is kept.
     */
    private static void handleLaunchingStatusResponse(final GamebaseDataCallback<LaunchingStatus> callback, WebSocket wSession, WebSocketResponse response, GamebaseException wException) {
        LaunchingStatus launchingStatus = null;
        GamebaseException gamebaseException = wException;

        if (wException == null) {
            Validate.checkNotNull(response, "response");
            if (response.isSuccessful()) {
                Logger.v(TAG, "Request getLaunchingStatus successful.");
                launchingStatus = ValueObject.fromJson(response.getRawResponse(), LaunchingInfo.class).getStatus();
            } else {
                Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getRawResponse() + ")");
                gamebaseException = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus");
            }
        }

        if (callback != null) {
            callback.onCallback(launchingStatus, gamebaseException);
        }
    }

    public void requestLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");
        ResponseCallback onResponse =
                (wSession, response, wException) -> {
                    handleLaunchingInfoResponse(callback, wSession, response, wException);
                };

        // Without a provider the user id falls back to null and the timestamp to 0. The access
        // token, however, is read from the provider directly, so a provider has to be set before
        // this method is called.
        String userId = this.userInfoProvider != null ? this.userInfoProvider.getUserId() : null;
        long timestamp = this.userInfoProvider != null ? this.userInfoProvider.getTimestamp() : 0L;
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        String accessToken = this.userInfoProvider.getAccessToken();
        LaunchingInfoRequest request = new LaunchingInfoRequest(userId, timestamp, serverApiVersion, appId, accessToken);
        WebSocketManager.getInstance().request(request, onResponse);
    }

    public void requestLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");
        ResponseCallback onResponse =
                (wSession, response, wException) -> {
                    handleLaunchingStatusResponse(callback, wSession, response, wException);
                };
        // Request fields are gathered exactly as in requestLaunchingInfo, with the same need for a
        // provider before the access token is read.
        String userId = this.userInfoProvider != null ? this.userInfoProvider.getUserId() : null;
        long timestamp = this.userInfoProvider != null ? this.userInfoProvider.getTimestamp() : 0L;
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        String accessToken = this.userInfoProvider.getAccessToken();
        LaunchingStatusRequest request = new LaunchingStatusRequest(userId, timestamp, serverApiVersion, appId, accessToken);
        WebSocketManager.getInstance().request(request, onResponse);
    }
}
