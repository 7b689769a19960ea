/*
 * Holds the SDK debug flag in an AtomicBoolean. Every setDebugMode copies the flag to
 * GamebaseSystemInfo and tells each registered DebuggableListener. The constructor applies the
 * default false once, before any listener can have registered.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.debug.DebuggableListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/* package */ final class DebugController extends BaseLaunchingInfoListener {

    public static final boolean DEBUG_DEFAULT = false;

    private final AtomicBoolean debugEnabled;
    private final Set<DebuggableListener> listeners;

    public DebugController() {
        debugEnabled = new AtomicBoolean(false);
        listeners = new CopyOnWriteArraySet<>();

        setDebugMode(DEBUG_DEFAULT);
    }

    public void addListener(@NonNull DebuggableListener debuggable) {
        // Null is ignored despite the annotation, and the set drops duplicates.
        if (debuggable == null) return;
        listeners.add(debuggable);
    }

    public void removeListener(@NonNull DebuggableListener debuggable) {
        if (debuggable == null) return;
        listeners.remove(debuggable);
    }

    public void notifyDebugMode(boolean isDebugMode) {
        // This only notifies and does not change the stored flag, so listeners can be told a value
        // that isDebugMode does not return.
        for (DebuggableListener debuggable : listeners) {
            debuggable.onDebugModeChanged(isDebugMode);
        }
    }

    public void setDebugMode(boolean isDebugMode) {
        debugEnabled.set(isDebugMode);

        // The flag is stored first, so a listener that calls isDebugMode sees the new value.
        GamebaseSystemInfo.getInstance().setDebugMode(isDebugMode);
        notifyDebugMode(isDebugMode);
    }

    public boolean isDebugMode() {
        return debugEnabled.get();
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Nothing to do.
    }

    public void clearListeners() {
        listeners.clear();
    }
}
