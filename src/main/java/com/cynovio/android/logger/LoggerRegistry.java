package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a registry class for managing multiple instances of {@link DefaultLogger},
 * keyed by the app key of the logger service.
 *
 * @see DefaultLogger
 */
public final class LoggerRegistry {
    /**
     * Logger instances created by {@link #createLogger}, keyed by app key.
     */
    private final Map<String, LoggerApi> loggers = new ConcurrentHashMap<>();

    private LoggerRegistry() {
    }

    /**
     * Returns a logger registry instance.
     *
     * @return A logger registry instance.
     */
    public static LoggerRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns a logger instance
     * that was created earlier for the given {@code appKey}.
     *
     * @param appKey the app key of logger service.
     * @return A logger instance
     * created earlier for the given {@code appKey}.
     * If there is no Logger instance for {@code appKey}, returns {@code null}.
     */
    @NonNull
    public synchronized LoggerApi getLogger(@NonNull String appKey) {
        // Returns null for an unknown appKey despite the @NonNull annotation.
        return loggers.get(appKey);
    }

    /**
     * Checks whether logger instance already exists.
     *
     * @param appKey the app key of logger service.
     * @return True if instance already exists.
     */
    public synchronized boolean hasLogger(@NonNull String appKey) {
        return loggers.containsKey(appKey);
    }

    /**
     * Creates a logger instance for the app key of the given configuration
     * and returns the instance.
     *
     * @param appContext the application context.
     * @param configuration A configuration object with appKey, serverZone defined.
     * @return A logger instance for the app key, or {@code null} if it could not be created.
     * @throws IllegalStateException if a logger for the app key already exists.
     */
    public synchronized LoggerApi createLogger(@NonNull Context appContext, @NonNull LoggerOptions configuration) {
        String appKey = configuration.getAppKey();
        // Only one logger may exist per app key. Callers should check with hasLogger or use
        // getLogger instead.
        if (loggers.containsKey(appKey)) {
            throw new IllegalStateException("There is already a Logger instance for '" + appKey
                    + "'. You can use the LoggerManager.getInstance().getLogger() method to get an instance of an already created Logger.");
        }

        // Stays null when a MalformedURLException occurs, and in that case nothing is registered.
        DefaultLogger logger = null;
        try {
            logger = new DefaultLogger(appContext, configuration);
            // The logger is registered only after initialize() succeeds. Because the method is
            // synchronized, two creations for the same key cannot both pass the check.
            logger.initialize();
            loggers.put(appKey, logger);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * The holder idiom creates the single registry lazily and thread-safely on first use of
     * getInstance.
     */
    private static class InstanceHolder {
        private static final LoggerRegistry INSTANCE = new LoggerRegistry();
    }
}
