/*
 * Manages one process-wide web socket client for request and response traffic and for server
 * pushes. initialize must run first: it builds the client from a URL and sets up the executor that
 * retries use, and connect, disconnect and isConnected do nothing useful before it. request arms a
 * 10-second timeout timer, stores it in a map by transaction id, and then sends. A failed send is
 * retried after 500 ms while the request allows it. Whichever of the response path or the timeout
 * first removes the timer from the map delivers the callback. onMessage turns pushed messages into
 * ServerPushData and hands them to ReportManager.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.ConnectCallback;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WebSocketManager {

    /**
     * Null until initialize runs. Each later initialize disconnects the old client and replaces
     * it.
     */
    private WebSocketClient socketClient;
    /**
     * Runs delayed retries. It is either the executor passed to initialize or a four-thread pool
     * created there.
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Timeout per request, 10 × 1000 = 10000 ms. It is measured from the first send and covers all
     * retries, since retries do not arm a new timer.
     */
    private static long TIMEOUT_MILLIS = 10 * 1000;
    // Timeout timers of pending requests, keyed by transaction id
    private final Map<String, Timer> timers = new ConcurrentHashMap<>();


    private ScheduledFuture scheduleRetry(
            @NonNull final WebSocketRequest request,
            @Nullable final ResponseCallback callback,
            long delay) {
        // Queues a resend of the same request on the executor after the given delay in
        // milliseconds.
        return scheduledExecutor.schedule(() -> retryRequest(request, callback), delay, TimeUnit.MILLISECONDS);
    }

    private void retryRequest(final WebSocketRequest request, final ResponseCallback callback) {

        // Goes through sendRequest rather than request, so the timer from the first attempt stays
        // in place and no second timer is created.
        sendRequest(request, callback);
    }

    /**
     * Completion path for every send. On failure with retries left, it reschedules and returns
     * without touching the timer. Otherwise it removes the timer by transaction id. Only if the
     * timer was still present, meaning the timeout has not fired, does it cancel the timer and
     * pass the result or final error to the callback. A response that arrives after the timeout is
     * dropped here.
     */
    private void handleResponse(
            final WebSocketRequest request,
            final ResponseCallback callback,
            WebSocket socket,
            WebSocketResponse message,
            GamebaseException exception) {

        if (exception != null) {
            Logger.d("GamebaseWebSocket", "[" + socket.getName() + "] Request failed");

            // Retry
            if (request.canRetry()) {
                request.decrementRetry();
                Logger.d("GamebaseWebSocket", "Request retry (" + request.getRetryCount() + ")");
                scheduleRetry(request, callback, 500);
                return;
            }
        }

        // Removal from a ConcurrentHashMap is atomic, so only one of this path and the timeout
        // task can obtain the timer and call the callback.
        Timer timer = timers.remove(request.getTransactionId());
        if (timer != null) {
            timer.cancel();

            if (callback != null) {
                callback.onResponse(socket, message, exception);
            }
        }
    }

    // 싱글톤 인스턴스를 생성하는 Holder 클래스
    private static class InstanceHolder {
        /**
         * The JVM's class-initialization rules create this once, lazily on the first getInstance,
         * without explicit locking.
         */
        private static final WebSocketManager INSTANCE = new WebSocketManager();
    }

    /**
     * 싱글톤 인스턴스를 반환하는 메서드.
     * @return WebSocketManager의 싱글톤 인스턴스.
     */
    public static WebSocketManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private WebSocketManager() {}

    private void sendRequest(@NonNull final WebSocketRequest request, @Nullable final ResponseCallback callback) {
        // Wraps the caller's callback so every response or failure first passes through
        // handleResponse for retry and timeout bookkeeping.
        socketClient.request(request, (socket, message, exception) -> handleResponse(request, callback, socket, message, exception));
    }

    public void disconnect() {
        Logger.i("GamebaseWebSocket", "[WebSocket] disconnect");
        if(socketClient == null) {
            return;
        }

        socketClient.disconnect();
    }

    public void connect(@Nullable final ConnectCallback callback) {
        Logger.d("GamebaseWebSocket", "connect()");
        if(socketClient == null) {
            return;
        }

        socketClient.connect(callback);
    }

    public void onMessage(WebSocketResponse message) {
        Logger.d("GamebaseWebSocket", "Message from server: " + message.getRawResponse());

        String pushType = message.getServerPushType();
        // Copies the push type, stamp, version, result and the disconnect, heartbeat, popup and
        // logout flags from the message into a builder that both reports below start from.
        ServerPushData.Builder pushDataBuilder = new ServerPushData.Builder(pushType,
                message.getServerPushStamp(), message.getServerPushVersion(), message.getResult())
                .setDisconnect(message.isDisconnect())
                .setStopHeartbeat(message.isStopHeartbeat())
                .setPopup(message.isPopup())
                .setLogout(message.isLogout())
                .setPopupMap(message.getPopup());

        // An appKickout push is reported twice: first as an extra appKickoutMessageReceived entry,
        // then as the original push.
        if (pushType.equalsIgnoreCase("appKickout")) {
            ServerPushData.Builder kickoutPushDataBuilder = ServerPushData.Builder.copyWithType(pushDataBuilder, "appKickoutMessageReceived");
            ReportManager.getInstance().handleServerPush(kickoutPushDataBuilder.build());
        }
        ReportManager.getInstance().handleServerPush(pushDataBuilder.build());
    }


    public void initialize(
            final String wsUrl,
            @Nullable final ScheduledExecutorService scheduledExecutor) {
        // An earlier client is disconnected before its reference is overwritten.
        if (socketClient != null) {
            socketClient.disconnect();
        }

        socketClient = new WebSocketClient.WebSocketClientBuilder()
                .setUri(wsUrl)
                .build();
        this.scheduledExecutor = scheduledExecutor;
        if (scheduledExecutor == null) {
            // Falls back to a pool with four core threads when the caller supplies no executor.
            this.scheduledExecutor = new ScheduledThreadPoolExecutor(4);
        }
    }

    public void request(@NonNull final WebSocketRequest request, @Nullable final ResponseCallback callback) {
        Logger.d("GamebaseWebSocket", "request()");
        // Uses a daemon timer thread, so a pending timeout does not keep the process from exiting.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Raises the timeout error only if the response path has not already claimed the
                // entry. The error carries the current time as trackingTime and is paired with the
                // client's current socket.
                if(timers.remove(request.getTransactionId()) != null) {
                    if (callback != null) {
                        GamebaseException exception = GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseWebSocket",
                                GamebaseError.SOCKET_RESPONSE_TIMEOUT
                        );
                        exception.putExtra("trackingTime", ""+System.currentTimeMillis());
                        callback.onResponse(socketClient.getWebSocket(), null, exception);
                    }
                }
            }
        }, TIMEOUT_MILLIS);

        // The timer is registered before sending so that even an immediate response finds it.
        // Otherwise handleResponse would see no entry and drop the callback.
        timers.put(request.getTransactionId(), timer);

        sendRequest(request, callback);
    }

    public boolean isConnected() {
        // Logs an error and reports not connected when initialize has not run.
        if(socketClient == null) {
            Logger.e("GamebaseWebSocket", "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }

        return socketClient.isConnected();
    }

}
