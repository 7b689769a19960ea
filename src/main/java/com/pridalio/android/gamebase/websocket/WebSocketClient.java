/*
 * Sends JSON requests over one WebSocket, connecting on demand, and matches each reply to its
 * callback by transaction id. Public calls hand their work to a single-thread executor, and each
 * send first runs a connect. connectInternal holds the one semaphore permit until the socket
 * reports open or failure, so a later connectInternal blocks the executor thread until that
 * happens. Socket events arrive through SocketEventListener: replies go to the callback stored
 * under their transaction id, server pushes go to WebSocketManager, and a failure or close fails
 * every pending request. The lock guards calls into the socket and the pending connect callback.
 */
package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.WebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.ConnectCallback;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    private static final String DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient";

    /**
     * Has one permit. Each connectInternal takes it, and it is given back only when that connect
     * completes or when the socket was already connected.
     */
    private final Semaphore connectSemaphore;

    private final String uri;
    private final WebSocket webSocket;

    /**
     * Non-null exactly while a connect is waiting for its result; completePendingConnect relies on
     * this to release the permit only once.
     */
    private ConnectCallback pendingConnectCallback;

    /**
     * A concurrent map keyed by transaction id, written from callers' threads and drained from
     * socket event threads.
     */
    private final Map<String, ResponseCallback> pendingRequests;

    private final ExecutorService executor;
    private final Object lock;

    private void notifyAllDisconnected(Exception exception) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + pendingRequests.size());
        // ConcurrentHashMap allows removal while iterating, and a null from remove skips a
        // callback that another thread has already claimed.
        for (String transactionId : pendingRequests.keySet()) {
            ResponseCallback callback = pendingRequests.remove(transactionId);
            if (callback != null) {
                callback.onResponse(this.webSocket, null, newClientError(DOMAIN, exception));
            }
        }
    }

    private void enqueueSend(final String jsonString, final ResponseCallback callback) {
        // The send runs as the completion of a connect, so it goes out only after the socket is
        // open; if the connect fails, the callback gets the connect error instead.
        connect((webSocket, gamebaseException) ->
                sendAfterConnect(jsonString, callback, webSocket, gamebaseException));
    }

    private void sendAfterConnect(String jsonString, ResponseCallback callback, WebSocket webSocket, GamebaseException gamebaseException) {
        if (gamebaseException == null) {
            synchronized (lock) {
                // When this is called from completePendingConnect, the lock is already held; Java
                // monitors are reentrant, so this does not block.
                this.webSocket.send(jsonString);
            }
        } else if (callback != null && pendingRequests.values().remove(callback)) {
            // On connect failure the error goes straight to this request's callback, which is
            // claimed first so that failing the pending requests does not call it again. With no
            // callback, the message is dropped silently.
            callback.onResponse(webSocket, null, gamebaseException);
        }
    }

    private static GamebaseException newClientError(String domain, Exception exception) {
        GamebaseException gamebaseException;
        // A null exception falls through to SOCKET_ERROR, because instanceof is false for null.
        if (exception instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, GamebaseError.SOCKET_RESPONSE_TIMEOUT, exception);
        } else {
            gamebaseException = GamebaseError.newError(domain, GamebaseError.SOCKET_ERROR, exception);
        }
        gamebaseException.putExtra(WebSocketResponse.TRACKING_TIME_KEY, System.currentTimeMillis() + "");
        return gamebaseException;
    }

    private void connectInternal(final ConnectCallback callback) {
        try {
            this.connectSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The socket is already open, so complete at once on this thread and give the permit back,
        // since no socket event will come to release it.
        if (isConnected()) {
            Logger.d(TAG, "[" + this.webSocket.getName() + "] The socket is already connected.");
            if (callback != null) {
                callback.onComplete(this.webSocket, null);
            }
            this.connectSemaphore.release();
            return;
        }

        synchronized (lock) {
            // A null callback is replaced by a no-op so that the field is non-null while the
            // connect is pending, which completePendingConnect needs in order to release the
            // permit.
            this.pendingConnectCallback = callback != null ? callback : (socket, error) -> { };
            try {
                // The timeout is in milliseconds, so 5000 allows five seconds to establish the
                // connection; the result arrives later through SocketEventListener.
                this.webSocket.connect(uri, 5000L);
            } catch (RuntimeException e) {
                // A synchronous failure completes the connect right here, passing the error to the
                // callback and freeing the permit.
                completePendingConnect(this.webSocket, newClientError(DOMAIN, e));
            }
        }
    }

    /**
     * Completes the pending connect, if there is one, and releases the permit its connectInternal
     * took. Called with lock held.
     */
    private void completePendingConnect(WebSocket socket, @Nullable GamebaseException error) {
        if (pendingConnectCallback != null) {
            // The callback runs before the field is cleared and the permit released, so a send
            // completed here goes out before any queued connect can go ahead.
            pendingConnectCallback.onComplete(socket, error);
            pendingConnectCallback = null;
            connectSemaphore.release();
        }
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        if (this.webSocket != null) {
            synchronized (lock) {
                this.webSocket.disconnect();
            }
        }
    }

    public void connect(@Nullable final ConnectCallback callback) {
        Logger.d(TAG, "connect(" + this.uri + ")");
        executor.execute(() -> connectInternal(callback));
    }

    public void request(
            final @NonNull WebSocketRequest request,
            @Nullable final ResponseCallback callback) {
        Logger.d(TAG, "send()");
        if (callback != null) {
            // Registered before sending, so a reply that arrives quickly still finds its callback;
            // a request without a callback has no reply routed to it.
            pendingRequests.put(request.getTransactionId(), callback);
        }

        Map<String, Object> parameter = request.getParameters();
        Map<String, Object> header = request.getHeaders();
        Map<String, Object> payload = request.getPayload();

        if (header == null) {
            header = new HashMap<>();
        }
        // The getter returns the request's own map, so the transaction id header is added to it;
        // when the request has no headers, a new map is used just for this message.
        header.put("X-TCGB-Transaction-Id", request.getTransactionId());

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt leaves out keys whose value is null, so missing fields are omitted rather
            // than sent as null.
            jsonObject.putOpt("productId", request.getProductId());
            jsonObject.putOpt("apiId", request.getApiId());
            jsonObject.putOpt("version", request.getApiVersion());
            jsonObject.putOpt("appId", request.getAppId());
            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameter));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(header));
            // Unlike parameters and headers, the payload is embedded as a JSON string, not as a
            // nested object.
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));

            sendText(jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSocketName() {
        return this.webSocket.getName();
    }

    public void sendText(final String jsonString, @Nullable final ResponseCallback callback) {
        // The message may carry an access token, so its content is not logged.
        Logger.d(TAG, "send()");
        // Queued so that the send runs on the executor thread after any earlier connects and
        // sends.
        executor.execute(() -> enqueueSend(jsonString, callback));
    }

    public WebSocket getWebSocket() {
        return this.webSocket;
    }

    public boolean isConnected() {
        if (webSocket == null) {
            return false;
        }

        synchronized (lock) {
            return this.webSocket.isConnected();
        }
    }

    private class SocketEventListener implements WebSocket.Listener {

        @Override
        public void onConnected(WebSocket webSocket) {
            Logger.d(TAG, "[" + webSocket.getName() + "] onConnected");
            synchronized (lock) {
                completePendingConnect(webSocket, null);
            }
        }

        @Override
        public void onDisconnected(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "[" + webSocket.getName() + "] onDisconnected("  + code + ") reason: " + reason);
            notifyAllDisconnected(new Exception("code: " + code + ", reason: " + reason));
        }

        private void handleResponse(WebSocket webSocket, WebSocketResponse response) {
            String transactionId = response.getTransactionId();
            // Replies that are not pushes are matched by transaction id; one without an id cannot
            // be routed and is dropped.
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            if (!pendingRequests.containsKey(transactionId)) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            // containsKey and remove are separate steps, so another thread may claim the entry
            // between them; the null check covers that case.
            ResponseCallback responseCallback = pendingRequests.remove(transactionId);
            if (responseCallback != null) {
                responseCallback.onResponse(webSocket, response, null);
            }
        }

        private void handlePush(WebSocket webSocket, WebSocketResponse response) {
            WebSocketManager.getInstance().onMessage(response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d(TAG, "[" + webSocket.getName() + "] onMessage(" + text + ")");

            try {
                // Text that is not JSON, or that lacks the required header fields, throws
                // JSONException and is dropped.
                WebSocketResponse response = new WebSocketResponse(text);
                if (response.isServerPush()) {
                    handlePush(webSocket, response);
                } else {
                    handleResponse(webSocket, response);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Exception exception) {
            if (exception != null) {
                Logger.e(TAG, "WebSocket Error is occured.(message: " + exception.getMessage() + ")");
            }

            // A pending connect is ended with the error first, which lets its queued send report
            // the error; then every request still pending is failed.
            synchronized (lock) {
                completePendingConnect(webSocket, newClientError(DOMAIN, exception));
            }

            notifyAllDisconnected(exception);
        }
    }


    private WebSocketClient(@NonNull String httpUri, @NonNull WebSocket socket) {
        this.connectSemaphore = new Semaphore(1);

        this.executor = Executors.newSingleThreadExecutor();
        this.pendingRequests = new ConcurrentHashMap<>();
        this.lock = new Object();

        this.uri = httpUri;
        this.webSocket = socket;
        // From here on, socket events reach SocketEventListener.
        this.webSocket.setListener(new SocketEventListener());
    }

    public static final class WebSocketClientBuilder {
        WebSocket webSocket;
        String uri;

        public WebSocketClientBuilder setWebSocket(@NonNull WebSocket socket) {
            this.webSocket = socket;
            return this;
        }

        public WebSocketClientBuilder setUri(@NonNull String uri) {
            this.uri = uri;
            return this;
        }

        public WebSocketClient build() {
            if (webSocket == null) {
                // Without an explicit socket, the OkHttp-based one is used.
                webSocket = new OkHttpWebSocket();
            }

            return new WebSocketClient(uri, webSocket);
        }
    }
}
