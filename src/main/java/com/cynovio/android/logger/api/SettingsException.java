/*
 * A checked exception for settings fetch failures, with a message and an optional cause; its
 * constructors are package-private.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 설정 정보 요청 처리 중에 발생하는 예외를 나타낸다.
 */
public class SettingsException extends Exception {
    private final static long serialVersionUID = -8244524869768435138L;

    SettingsException(@NonNull String message) {
        super(message);
    }

    SettingsException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
