package com.pridalio.android.gamebase.observer;

import android.os.Handler;
import android.os.Looper;

/** Delivers one observer message to the listener on the main thread. */
public class ObserverEventHandler {
    private final ObserverMessage message;

    public ObserverEventHandler(ObserverMessage message) {
        this.message = message;
    }

    public void handle(Listener listener) {
        // Posted, not run inline: even from the main thread, the listener runs after the current
        // work ends.
        new Handler(Looper.getMainLooper()).post(() -> listener.on(message));
    }

    public interface Listener {
        void on(ObserverMessage message);
    }
}
