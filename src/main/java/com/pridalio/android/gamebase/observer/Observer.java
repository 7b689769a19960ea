package com.pridalio.android.gamebase.observer;

/** Told of each observer message ("network", "launching", "heartbeat"), on the main thread. */
public interface Observer {
    /**
     * Runs on the main thread, so long work here stalls the UI.
     */
    void onUpdate(ObserverMessage message);
}
