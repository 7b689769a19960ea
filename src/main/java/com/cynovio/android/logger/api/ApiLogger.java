/*
 * Passes a tag and message on to Log2, but only while the static enabled flag is set.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.Log2;

/**
 * API 패키지의 로그 출력 클래스
 */
public class ApiLogger {
    private static boolean enabled;

    public static void log(@NonNull String tag, @NonNull String message) {
        if (enabled) {
            Log2.log(tag, message);
        }
    }
}
