package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.Log2;

/**
 * SDK 내부의 로그 출력 클래스
 */
public class SettingsLogger {
    /**
     * Starts disabled, so requests and responses are printed only after setEnabled(true).
     */
    private static boolean enabled;

    public static void log(@NonNull String tag, @NonNull String message) {
        if (enabled) {
            Log2.log(tag, message);
        }
    }

    /**
     * SDK 내부의 로그의 출력 여부를 설정한다.
     *
     * @param enabled SDK 내부의 로그의 출력 여부
     */
    public static void setEnabled(boolean enabled) {
        SettingsLogger.enabled = enabled;
    }
}
