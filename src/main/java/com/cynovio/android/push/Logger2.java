package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;

/**
 * 로그 라이브러리
 */
public class Logger2 {

    /**
     * Verbose log
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     */
    public static void logVerbose(@NonNull String tag, @NonNull String message) {
        Log2.verbose(tag, message);
    }

    /**
     * Debug log
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     */
    public static void logDebug(@NonNull String tag, @NonNull String message) {
        Log2.debug(tag, message);
    }

    /**
     * Information log
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     * @param t 예외 정보
     */
    public static void logInfo(@NonNull String tag, @NonNull String message, @Nullable Throwable t) {
        // Info-level calls are written at debug level. The variant carrying a cause is used only
        // when a throwable is given.
        if (t == null) {
            Log2.debug(tag, message);
        } else {
            Log2.debugWithCause(tag, message, t);
        }
    }

    /**
     * Warning log
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     */
    public static void logWarning(@NonNull String tag, @NonNull String message) {
        Log2.warn(tag, message);
    }

    /**
     * Error log
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     */
    public static void logError(@NonNull String tag, @NonNull String message) {
        Log2.error(tag, message);
    }

    /**
     * Error log with cause
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     * @param t 예외 정보
     */
    public static void logErrorWithCause(@NonNull String tag, @NonNull String message, @Nullable Throwable t) {
        // A null cause falls back to a plain error log.
        if (t == null) {
            Log2.error(tag, message);
        } else {
            Log2.error(tag, message, t);
        }
    }
}
