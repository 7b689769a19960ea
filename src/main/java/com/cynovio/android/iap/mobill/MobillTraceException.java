package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * Trace 에서 발생한 에러입니다.
 */
public class MobillTraceException extends Exception {
    private static final long serialVersionUID = -844212758034114198L;

    /**
     * {@link MobillTraceException} 을 생성합니다.
     *
     * @param code 결과 코드
     * @param message 결과 메시지
     */
    MobillTraceException(int code, @Nullable String message) {
        this(code, message, null);
    }

    /**
     * {@link MobillTraceException} 을 생성합니다.
     *
     * @param code 결과 코드
     * @param message 결과 메시지
     * @param cause 원인
     */
    MobillTraceException(int code, @Nullable String message, @Nullable Throwable cause) {
        // Only the message carries the code, as "code:message". No field or getter returns the
        // code on its own.
        super(code + ":" + message, cause);
    }
}
