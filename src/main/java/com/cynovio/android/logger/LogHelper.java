/*
 * Forwards a tag and message unchanged to Log2.log, giving the logger package one call site.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.Log2;

public final class LogHelper {

    public static void log(@NonNull String tag, @NonNull String message) {
        Log2.log(tag, message);
    }
}
