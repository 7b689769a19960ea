package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogEntry2;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.LoggerApi;
import com.cynovio.android.logger.LoggerOptions;
import com.cynovio.android.logger.LoggerRegistry;

import java.util.Map;

/**
 * Sends the SDK's own events, such as the in-app purchase analytics, to the log collector. The
 * app key of the SDK's log project is not in the code: it is read from the JVM property
 * "cynovio.event.appkey", and without it the events are dropped.
 */
public class EventLogger {
    private final @Nullable LoggerApi logger;

    private EventLogger(@Nullable LoggerApi logger) {
        this.logger = logger;
    }

    /**
     * Without the property, the logger is null and log() does nothing.
     */
    public static @NonNull EventLogger create(@NonNull Context context) {
        String appKey = System.getProperty("cynovio.event.appkey");
        if (appKey == null) {
            return new EventLogger(null);
        }
        LoggerRegistry registry = LoggerRegistry.getInstance();
        // The lock on the registry makes the check and the creation one step, so two callers never
        // create two loggers for the same key.
        synchronized (registry) {
            if (registry.hasLogger(appKey)) {
                return new EventLogger(registry.getLogger(appKey));
            }
            LoggerOptions options = new LoggerOptions.LoggerConfigurationBuilder().setAppKey(appKey).build();
            // The application context is passed so the logger does not hold the caller's context.
            return new EventLogger(registry.createLogger(context.getApplicationContext(), options));
        }
    }

    /**
     * Sends one entry whose log type is the category and whose body is the event.
     */
    public void log(@NonNull String category, @NonNull LogLevel level, @NonNull String logType,
                    @NonNull Map<String, Object> params) {
        if (logger != null) {
            // The category goes into the log type and the logType into the body, as the method's
            // comment says.
            logger.sendEntry(LogEntry2.builder().setLogType(category).setLogLevel(level).setBody(logType)
                    .addUserFields(params).build());
        }
    }
}
