/*
 * Registers itself with ActivityLifecycleTracker in startTracking and fans each foreground and
 * background event out to the listeners added through addListener. CoreDataModule and
 * LaunchingModule add themselves here and start or stop their work from these calls. Listeners are
 * kept in a HashSet, so each is held once and the order in which they are called is not fixed.
 */
package com.pridalio.android.gamebase;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.Validate;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the foreground state and forwards it to the registered listeners.
 */

/* package */ final class SdkTrackerManager implements ActivityLifecycleTracker.ForegroundListener {

    private static final String TAG = "GamebaseLifecycleTracker";

    /**
     * Set semantics mean that adding the same listener twice keeps one entry.
     */
    private final Set<ActivityLifecycleTracker.ForegroundListener> listeners = new HashSet<>();

    private SdkTrackerManager() {
    }

    public static SdkTrackerManager getInstance() {
        return LifecycleTrackerHolder.INSTANCE;
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        for (ActivityLifecycleTracker.ForegroundListener module : listeners) {
            // Null entries are skipped here, although addListener checks its argument with
            // Validate.checkNotNull.
            if (module != null) module.onEnterForeground();
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        for (ActivityLifecycleTracker.ForegroundListener module : listeners) {
            if (module != null) module.onEnterBackground();
        }
    }

    /**
     * Start tracking of the foreground state
     */
    public void startTracking(Application app) {
        Logger.d(TAG, "startTracking()");

        // Tracking begins before this instance is set as the listener.
        ActivityLifecycleTracker.startTracking(app);
        ActivityLifecycleTracker.setForegroundListener(this);
    }

    /**
     * Add a foreground listener
     *
     * @param listener listener
     */
    public boolean addListener(@NonNull ActivityLifecycleTracker.ForegroundListener listener) {
        Validate.checkNotNull(listener, "listener");
        // Returns false if the listener was already present.
        return listeners.add(listener);
    }

    /**
     * Remove a foreground listener
     *
     * @param listener listener
     */
    public boolean removeListener(@NonNull ActivityLifecycleTracker.ForegroundListener listener) {
        Validate.checkNotNull(listener, "listener");
        // Returns false if the listener was not registered.
        return listeners.remove(listener);
    }

    /**
     * Singleton holder
     */
    private static class LifecycleTrackerHolder {
        private static final SdkTrackerManager INSTANCE = new SdkTrackerManager();
    }
}
