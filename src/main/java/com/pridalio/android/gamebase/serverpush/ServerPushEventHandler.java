package com.pridalio.android.gamebase.serverpush;

/**
 * Base for per-type server push handlers; each holds the push data it was created with.
 */
public abstract class ServerPushEventHandler {
    protected ServerPushData pushData;

    public ServerPushEventHandler(ServerPushData data) {
        this.pushData = data;
    }

    // Processes the pushed data, then reports it to the listener.
    public abstract void handle(Listener listener);

    public interface Listener {
        void onComplete(ServerPushData pushData);
    }
}
