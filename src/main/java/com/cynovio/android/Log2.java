package com.cynovio.android;

import android.util.Log;

/**
 * The SDK's console log. Verbose and debug lines are written only in debug mode.
 */
public final class Log2 {
    /**
     * The mode is checked on every call, so setDebugMode takes effect at once.
     */
    public static void verbose(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) Log.d(tag, message);
    }

    public static void debugWithCause(String tag, String message, Throwable cause) {
        if (CynoVioSdk.isDebugMode()) Log.d(tag, message, cause);
    }

    /**
     * Info, warn and error lines are written in every mode.
     */
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    /**
     * Writes a debug line whatever the mode; the callers decide themselves whether to log.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
