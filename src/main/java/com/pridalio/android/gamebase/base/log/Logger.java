package com.pridalio.android.gamebase.base.log;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's log: every message at or above the log level (android.util.Log priorities) goes to each
 * registered Loggable, "LogCat" by default, with that loggable's message prefix before the tag.
 */
public final class Logger {
    private static final Map<String, Loggable> loggables = new ConcurrentHashMap<>();
    /**
     * volatile so a level set on one thread is seen by loggers on others; WARN until setLogLevel
     * is called.
     */
    private static volatile int logLevel = Log.WARN;

    static {
        loggables.put("LogCat", new LogcatLoggable());
    }

    private Logger() {}

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setMessagePrefix(String loggableName, String prefix) {
        Loggable loggable = loggables.get(loggableName);
        if (loggable != null) {
            loggable.setMessagePrefix(prefix);
        }
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        for (Loggable loggable : loggables.values()) {
            // Each loggable judges the priority against the shared level itself, so one may print
            // less than another.
            if (loggable.isLoggable(logLevel, priority)) {
                String prefix = loggable.getMessagePrefix();
                // With prefix "GB" and tag "Auth" the tag becomes "GB.Auth"; a null prefix leaves
                // the tag as it is.
                loggable.println(priority, prefix == null ? tag : prefix + "." + tag, msg, tr);
            }
        }
    }
}
