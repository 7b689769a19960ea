package com.cynovio.android.push.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * Default {@link ExecutorService}.
 */
public class DefaultExecutors {

    /**
     * Default executor.
     */
    private static final ExecutorService defaultExecutor = new NamedExecutorFactory("push-default").create();

    /**
     * Returns the default {@link ExecutorService}.
     *
     * @return a default executor.
     */
    public static ExecutorService getDefaultExecutor() {
        // Every caller shares this one executor, created once when the class loads.
        return defaultExecutor;
    }
}
