/*
 * Argument and thread checks that throw an exception on failure. Several names are aliases that
 * delegate to one core check, so changing checkArgument, checkNotUiThread or checkUiThread changes
 * all their aliases too. Messages are turned into text with String.valueOf, so a null message
 * becomes the text "null".
 */
package com.cynovio.android.util;

import androidx.annotation.Nullable;

public final class Preconditions {
    public static void checkNotNull(@Nullable Object reference, @Nullable Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
    }

    public static void checkArgument(@Nullable String str, @Nullable Object message) {
        // An empty string fails the same way as null, so both null and "" throw
        // IllegalArgumentException.
        if (str == null || str.isEmpty()) throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void checkNotNullOrEmpty(@Nullable String str, @Nullable Object message) {
        checkArgument(str, message);
    }

    public static void checkNotEmpty(@Nullable String str, @Nullable Object message) {
        checkArgument(str, message);
    }

    public static void checkWorkerThread() {
        checkNotUiThread();
    }

    public static void checkNotMainThread() {
        checkNotUiThread();
    }

    public static void checkMainThread() {
        checkUiThread();
    }

    public static void checkNotUiThread() {
        checkNotUiThread("This method should not be called from the UI thread.");
    }

    public static void checkNotUiThread(@Nullable Object message) {
        // MainThread.isMainThread compares the current looper with the main looper, so a thread
        // without a looper counts as not main and passes this check.
        if (MainThread.isMainThread()) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static void checkUiThread() {
        checkUiThread("This method should be called from the UI thread");
    }

    public static void checkUiThread(@Nullable Object message) {
        if (!MainThread.isMainThread()) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
