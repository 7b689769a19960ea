/*
 * Tracks whether the app has any started activity by counting activity start and stop callbacks in
 * process-wide static state. It reports the change from none to some, and from some to none, to
 * one optional listener. The counts mean nothing until startTracking has registered the callbacks
 * with an Application, and until then isInBackground reports true. The other callbacks only log.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {
    /**
     * Set by the first startTracking call, so the callbacks are registered at most once per
     * process, whichever Application is passed later.
     */
    private static AtomicBoolean tracking = new AtomicBoolean(false);
    private static AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Holds a single listener: each setForegroundListener call replaces the previous one, and null
     * turns notifications off.
     */
    private static ForegroundListener foregroundListener;

    public interface ForegroundListener {
        public void onEnterForeground();
        public void onEnterBackground();
    }

    public static boolean isInBackground() {
        return activityCount.get() <= 0;
    }

    public static boolean isInForeground() {
        return activityCount.get() > 0;
    }

    public static void startTracking(Application application) {
        // compareAndSet lets only the first caller flip false to true and register; concurrent or
        // repeated calls log and return.
        if (!tracking.compareAndSet(false, true)) {
            Logger.d("ActivityLifecycleTracker", "Tracking is already in progress.");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d("ActivityLifecycleTracker", "onActivityCreated: " + activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStarted: " + activity.toString());

                // getAndIncrement returns the value from before the increment, so 0 marks the
                // first visible activity. When activity A opens B, B starts (1 to 2) before A
                // stops (2 to 1), so neither event fires in between.
                if (activityCount.getAndIncrement() == 0) {
                    // is the first activity
                    Logger.d("ActivityLifecycleTracker", "onEnterForeground");
                    if (foregroundListener != null) {
                        foregroundListener.onEnterForeground();
                    }
                }

                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityResumed: " + activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityPaused: " + activity.toString());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStopped: " + activity.toString());

                // A stop for an activity started before tracking began would take the count to -1.
                // Clamping it to 0 lets the next start count as entering the foreground again.
                if (activityCount.decrementAndGet() <= 0) {
                    // is the last activity
                    activityCount.set(0);
                    Logger.d("ActivityLifecycleTracker", "onEnterBackground");
                    if (foregroundListener != null) {
                        foregroundListener.onEnterBackground();
                    }
                }

                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d("ActivityLifecycleTracker", "onActivitySaveInstanceState: " + activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityDestroyed: " + activity.toString());
            }
        });
    }

    public static void setForegroundListener(ForegroundListener listener) {
        foregroundListener = listener;
    }
}
