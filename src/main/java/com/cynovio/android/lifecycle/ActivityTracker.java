package com.cynovio.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's activities and hands their lifecycle on to the SDK's modules. It is hooked into
 * the Application at app start, so modules may register their callbacks earlier or later.
 */
public final class ActivityTracker {
    /**
     * The callbacks that a module registers with {@link #registerCallbacks}.
     */
    public interface ActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    /**
     * Copy-on-write, so a callback may register or unregister itself while an event is being
     * handed on.
     */
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private static Application application;
    private static int activityCount;
    private static int startedCount;

    /**
     * Each count is changed before the modules are called, so a module already sees this activity
     * counted.
     */
    private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            activityCount++;
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            startedCount++;
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Started and stopped come in pairs, so the count is back at zero once nothing is
            // visible.
            startedCount--;
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivitySaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            activityCount--;
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityDestroyed(activity);
        }
    };

    /**
     * Hooks the tracker into the application; later calls for the same application do nothing.
     */
    public static synchronized void initialize(@NonNull Application app) {
        // Compared by reference. A different application resets the counts and gets the tracker
        // registered. The same one is skipped, so each event is counted once.
        if (application != app) {
            application = app;
            activityCount = 0;
            startedCount = 0;
            app.registerActivityLifecycleCallbacks(tracker);
        }
    }

    /**
     * The number of activities created and not yet destroyed.
     */
    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Whether an activity of the app is started, that is, visible.
     */
    public static boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * A callback added twice is called twice per event, and unregistering removes one copy.
     */
    public static void registerCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }
}
