/*
 * Sends a periodic presence heartbeat over a WebSocketManager while a user is logged in and the
 * app is in the foreground. initialize must run first: it supplies the socket, executor and
 * DeviceInfo and registers for foreground events. After that, token arrivals and foreground
 * changes start or stop a single fixed-rate task held in heartbeatFuture. Each run builds a
 * PresenceHeartbeat from the stored token and idp codes. Responses with one code go to
 * GamebaseLogoutManager, two others are published to DeviceInfo and to ObserverListener instances,
 * and the rest are only logged.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.token.TokenCallback;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.internal.listeners.BaseListener;
import com.pridalio.android.gamebase.internal.listeners.ObserverListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.presence.PresenceHeartbeat;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CoreDataModule extends BaseLaunchingInfoListener
        implements TokenCallback, ActivityLifecycleTracker.ForegroundListener {

    private static final String TAG = "GamebaseHeartbeat";
    private static final long FIRST_DELAY_MILLIS = 200;

    private WebSocketManager webSocket;
    private ScheduledExecutorService executor;
    /**
     * Non-null exactly while a heartbeat task is scheduled. isScheduled relies on this, which is
     * why stopSchedule clears it after cancelling.
     */
    private ScheduledFuture heartbeatFuture;
    private DeviceInfo observerManager;

    private AuthToken authToken;
    private String idpCode;
    private String thirdIdpCode;

    /**
     * This is a time that heartbeat request is sent last time.
     */
    private long lastRequestTime;
    /**
     * Copy-on-write, so notifyListeners can iterate while listeners are added or removed from
     * another thread.
     */
    private CopyOnWriteArraySet<BaseListener> listeners = new CopyOnWriteArraySet<>();

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        // The first run is timed from the last send. With a request sent 30000 ms ago, delay =
        // 120000 - 30000 + 200 = 90200 ms. After resetLastRequestTime sets 0, the result is far
        // below zero and is clamped to 0, so the heartbeat fires at once.
        long interval = 120000L;
        long delay = interval - (System.currentTimeMillis() - lastRequestTime) + FIRST_DELAY_MILLIS;
        if (delay < 0) delay = 0;

        // Needs the executor from initialize. requestHeartbeat runs on the executor's thread every
        // 120000 ms.
        heartbeatFuture = executor.scheduleAtFixedRate(() -> requestHeartbeat(), delay, interval,
                TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (heartbeatFuture != null) {
            // Passing false lets a heartbeat that is already running finish instead of being
            // interrupted.
            heartbeatFuture.cancel(false);
            heartbeatFuture = null;
        }
    }

    private void onHeartbeatResponse(WebSocket workerId, WebSocketResponse response,
                                     GamebaseException webSocketStatus) {
        handleHeartbeatResponse(response, webSocketStatus);
    }

    private void handleHeartbeatResponse(WebSocketResponse response,
                                         GamebaseException webSocketStatus) {
        // A transport failure ends handling here: no code is read and no observer is told.
        if (webSocketStatus != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(webSocketStatus));
            return;
        }

        Validate.checkNotNull(response, "response");

        if (response.isSuccessful()) {
            Logger.v(TAG, "Request heartbeat successful.");
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.getRawResponse() + ")");
        }

        int notifyCode;
        String message = null;

        int code = response.getResultCode();
        // Only these three codes lead to any action. Every other code, successful or not, leaves
        // notifyCode at -1 and is only logged above.
        switch (code) {
            case -4010204:
                notifyCode = GamebaseError.newClientErrorCode(code, "");
                break;
            case -4010205:
                // Banned user
                notifyCode = GamebaseError.newClientErrorCode(code, "");
                message = "YOU ARE BANNED USER.";
                // If the language lookup throws, the literal text stays as the message.
                try {
                    GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();

                    message = language.getLocalizedStringValue("ban_user_message");
                } catch (Exception exception) {
                }
                break;
            case -4010003:
                notifyCode = GamebaseError.newClientErrorCode(code, "");
                break;
            default:
                notifyCode = -1;
                break;
        }

        // This code goes to GamebaseLogoutManager instead of the observers, even though a
        // notifyCode was built for it.
        if (code == -4010003) {
            GamebaseLogoutManager.onHeartbeatFailure(response);
        } else if (notifyCode != -1) {
            ObserverData.Builder builder = new ObserverData.Builder("heartbeat");
            builder.withCode(notifyCode);
            if (!Strings.isEmpty(message)) builder.withMessage(message);

            ObserverData observerData = builder.build();

            observerManager.handleObserverData(observerData);
            notifyListeners(observerData);
        }
    }

    /**
     * @return Instance of CoreDataModule
     */
    public static CoreDataModule getInstance() {
        return HeartbeatManagerHolder.INSTANCE;
    }

    private CoreDataModule() {
        // Nothing to do.
    }

    /**
     * Check whether this device logged in
     */
    private boolean hasLoginInfo() {
        return authToken != null && authToken.getUserId() != null &&
                authToken.getAccessToken() != null;
    }

    /**
     * Check whether schedule is set.
     */
    private boolean isScheduled() {
        return heartbeatFuture != null;
    }

    /**
     * The actual heartbeat request function
     */
    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        ResponseCallback responseCallback =
                (workerId, response, webSocketStatus) ->
                        onHeartbeatResponse(workerId, response, webSocketStatus);

        // Reads the token on every run, so a token swapped in by onTokenReceived is used by the
        // next run. A missing userId, access token or idpCode skips this run but keeps the
        // schedule.
        String userId = authToken.getUserId();
        String accessToken = authToken.getAccessToken();
        if (userId != null && accessToken != null && idpCode != null) {
            PresenceHeartbeat request =
                    new PresenceHeartbeat(userId, accessToken, idpCode, thirdIdpCode);

            webSocket.request(request, responseCallback);
            // Stamped when the request is sent, not when the response arrives, so a restarted
            // schedule counts from the send.
            lastRequestTime = System.currentTimeMillis();
        } else {
            Logger.d(TAG, "Login is required.");
        }
    }

    /**
     * Reset last request time update method.
     */
    private void resetLastRequestTime() {
        lastRequestTime = 0;
    }

    public void start() {
        Logger.d(TAG, "start()");

        // An existing schedule is kept as is; onTokenReceived stops it first when the token
        // changes.
        if (isScheduled()) {
            return;
        }

        if (!hasLoginInfo()) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        startSchedule();
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        stopSchedule();
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        stop();
    }

    @Override
    public void onTokenReceived(@NonNull AuthToken token, @Nullable String providerName,
                                @Nullable String thirdIdpCode) {
        // Captured before being overwritten, so a changed access token can be detected below.
        String oldAccessToken = authToken != null ? authToken.getAccessToken() : null;

        this.authToken = token;
        this.idpCode = providerName;
        this.thirdIdpCode = thirdIdpCode;

        String newAccessToken = token.getAccessToken();
        // The new token and codes are stored even when incomplete, but the heartbeat stays stopped
        // until a complete token arrives.
        if (newAccessToken == null || authToken.getUserId() == null || providerName == null) {
            stop();
            return;
        }

        // reset if access token is updated.
        if (isScheduled() && !newAccessToken.equalsIgnoreCase(oldAccessToken)) {
            stop();
            resetLastRequestTime();
        }

        start();
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        // Nothing to do.
    }

    public void initialize(WebSocketManager webSocket,
                           ScheduledExecutorService executor, DeviceInfo observerManager) {
        Logger.d(TAG, "initialize()");

        this.webSocket = webSocket;
        this.executor = executor;
        this.observerManager = observerManager;

        // After re-initialization, the first heartbeat is not delayed by an older request time.
        resetLastRequestTime();

        if (isScheduled()) {
            stop();
        }

        // Foreground and background events arrive here and call start and stop.
        SdkTrackerManager.getInstance().addListener(this);
    }

    public void addListener(final BaseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final BaseListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(@NonNull ObserverData observerData) {
        // Listeners that are not ObserverListener are skipped silently.
        for (BaseListener listener : listeners) {
            if (listener instanceof ObserverListener) {
                ((ObserverListener) listener).onObserved(observerData);
            }
        }
    }

    public void release() {
        // Keeps the stored token, so a later start can resume the heartbeat; reset is the call
        // that drops it.
        stop();
        clearListeners();
    }

    /**
     * Forgets the login: the heartbeat waits for the next token.
     */
    public void reset() {
        // With authToken null, hasLoginInfo fails and start returns early until onTokenReceived
        // supplies a new token.
        stop();
        resetLastRequestTime();
        authToken = null;
    }

    public void clearListeners() {
            listeners.clear();
    }

    /**
     * Thread safe singleton holder
     */
    private static class HeartbeatManagerHolder {
        private static final CoreDataModule INSTANCE = new CoreDataModule();
    }
}
