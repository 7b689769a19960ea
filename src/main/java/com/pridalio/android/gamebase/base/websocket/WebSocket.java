package com.pridalio.android.gamebase.base.websocket;

/**
 * One text-frame socket to the Gamebase gateway; events go to the listener.
 */
public interface WebSocket {
    void setListener(Listener listener);

    /** @param timeout connect timeout in milliseconds */
    void connect(String uri, long timeout);

    void disconnect();

    String getName();

    boolean isConnected();

    void send(String message);

    /**
     * Every callback gets the socket it came from, so one listener can serve several sockets.
     */
    interface Listener {
        void onConnected(WebSocket webSocket);

        void onDisconnected(WebSocket webSocket, int code, String reason);

        void onMessage(WebSocket webSocket, String text);

        void onFailure(WebSocket webSocket, Exception exception);
    }
}
