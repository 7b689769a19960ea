package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Bring-up scaffold (see README): stands in for src/main/java's GamebaseCore, which needs every
 * module, while the gateway's files are built without it. Only the members those files call, with
 * the real bodies; deleted when the real GamebaseCore is in the build.
 */
public class GamebaseCore {
    private static final int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static final GamebaseCore instance = new GamebaseCore();

    private ScheduledExecutorService scheduledExecutor;
    private boolean initialized;

    public static GamebaseCore getInstance() {
        return instance;
    }

    public static boolean isSuccessStatus(final int launchingStatusCode) {
        return (200 <= launchingStatusCode && launchingStatusCode < 300);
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
