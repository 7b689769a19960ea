package com.cynovio.android.iap;

import com.cynovio.android.Log2;

/**
 * Log output class for the Iap module.
 */
public class IapLogger {
    /**
     * Prints a debug log.
     *
     * @param tag The tag to be printed.
     * @param message The message to be printed.
     */
    public static void logDebug(String tag, String message) {
        // Each level forwards straight to the matching Log2 method, with the tag and message
        // unchanged.
        Log2.debug(tag, message);
    }

    /**
     * Prints a warning log.
     *
     * @param tag The tag to be printed.
     * @param message The message to be printed.
     */
    public static void logWarning(String tag, String message) {
        Log2.warn(tag, message);
    }

    /**
     * Prints an error log.
     *
     * @param tag The tag to be printed.
     * @param message The message to be printed.
     */
    public static void logError(String tag, String message) {
        Log2.error(tag, message);
    }
}
