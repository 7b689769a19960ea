package com.pridalio.android.gamebase;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import java.lang.ref.WeakReference;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Bring-up scaffold (see README): stands in for src/main/java's GamebaseCore, which needs every
 * module, while the gateway's and purchase's files are built without it. Only the members those files
 * call, with the real bodies (the purchase module is the one a host sets, the analytics module and the
 * internal report are none yet); deleted when the real GamebaseCore is in the build.
 */
public class GamebaseCore {
    private static final int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static final GamebaseCore instance = new GamebaseCore();

    private ScheduledExecutorService scheduledExecutor;
    private boolean initialized;
    private WeakReference<Activity> currentActivity;
    private GamebaseInternalReport internalReport;
    private AnalyticsModule analyticsModule;
    private GamebaseToastIap toastIap;

    public static GamebaseCore getInstance() {
        return instance;
    }

    public static boolean isSuccessStatus(final int launchingStatusCode) {
        return (200 <= launchingStatusCode && launchingStatusCode < 300);
    }

    public AnalyticsModule getAnalyticsModule() {
        return this.analyticsModule;
    }

    @Nullable
    public GamebaseInternalReport getInternalReport() {
        return this.internalReport;
    }

    public Activity getCurrentActivity(){
        if (this.currentActivity != null) {
            return this.currentActivity.get();
        }
        return null;
    }

    public GamebaseToastIap getToastIap() {
        return this.toastIap;
    }

    synchronized ScheduledExecutorService getExecutor() {
        if (this.scheduledExecutor == null) {
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            this.scheduledExecutor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }
        return this.scheduledExecutor;
    }

    boolean isInitialized() {
        return this.initialized;
    }
}
