/*
 * Adapts an OkHttp web socket to the game's WebSocket interface. connect builds a fresh OkHttp
 * client on every call and opens the socket. The inner listener turns OkHttp's open, text,
 * closing, closed and failure callbacks into calls on the single registered Listener and keeps the
 * connected flag current. The flag is set on open, and cleared on failure, on close and at the
 * start of each connect. Binary frames are ignored, and send and disconnect act on whichever
 * socket the latest connect created.
 */
package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

import okio.ByteString;

class OkHttpWebSocket implements WebSocket {
    private static final String TAG = "OkHttpWebSocket";

    /**
     * Set by connect; send uses it without a check, so connect must be called first.
     */
    private okhttp3.WebSocket socket;
    private Listener listener;

    private boolean connected;

    /**
     * In OkHttp a value of zero means no read or write timeout, so only the timeout passed to
     * connect limits a call.
     */
    private long readTimeout = 0;
    private long writeTimeout = 0;

    private class OkHttpSocketListener extends WebSocketListener {

        @Override
        public void onFailure(@NonNull okhttp3.WebSocket webSocket, @NonNull Throwable throwable,
                              @Nullable Response response) {
            Logger.d(TAG, "onFailure(" + throwable.getMessage()
                    + "), response: " + response);
            throwable.printStackTrace();
            connected = false;
            if (listener != null) {
                // OkHttp reports any Throwable, but the Listener takes an Exception, so an Error
                // or other non-Exception is wrapped again with only its message.
                listener.onFailure(
                        OkHttpWebSocket.this,
                        throwable instanceof Exception ? (Exception) throwable : new Exception(throwable.getMessage()));
            }
        }

        @Override
        public void onMessage(final okhttp3.WebSocket webSocket, final String text) {
            Logger.d(TAG, "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {}

        // Called when the remote peer starts closing the connection.
        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "onClosing");
            // Answers the peer's close with a normal close of our own; OkHttp then calls onClosed,
            // which reports the disconnect.
            disconnect();
        }

        @Override
        public void onOpen(final okhttp3.WebSocket webSocket, Response response) {
            Logger.d(TAG, "onOpen(): " + webSocket);
            connected = true;
            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }

        // Called when the connection has been fully closed.
        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "onClosed()");
            connected = false;
            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void connect(@NonNull String uri, long timeout) {
        Logger.d(TAG, "connect()");

        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(this.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS);

        OkHttpClient okHttpClient = client.build();
        Request okHttpRequest = new Request.Builder().url(uri).build();
        // Cleared before connecting: onOpen, on OkHttp's thread, may come before newWebSocket returns.
        this.connected = false;
        this.socket = okHttpClient.newWebSocket(okHttpRequest, new OkHttpSocketListener());

        // Each connect builds its own client, so that client's dispatcher pool is shut down here;
        // under ExecutorService.shutdown, work already submitted still runs but no new tasks are
        // accepted.
        okHttpClient.dispatcher().executorService().shutdown();
    }

    @Override
    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        if (this.socket != null) {
            try {
                // 1000 is the normal-closure status code; any exception from close is swallowed,
                // so disconnect never throws.
                socket.close(1000, "Goodbye!");
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void send(@NonNull String message) {
        Logger.d(TAG, "send()");
        this.socket.send(message);
    }

}
