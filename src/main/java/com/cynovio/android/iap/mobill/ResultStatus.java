package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 결과 상태 정보 모델.
 */
public class ResultStatus {
    /**
     * 결과 코드.
     */
    private final int code;
    /**
     * 결과 메시지.
     */
    @Nullable
    private final String message;
    /**
     * 오류 정보.
     */
    @Nullable
    private final Throwable cause;

    /**
     * 생성자.
     *
     * @param code    결과 코드
     * @param message 결과 메시지
     * @param cause   오류 정보
     */
    ResultStatus(int code, @Nullable String message, @Nullable Throwable cause) {
        // The constructor is package-private, so callers outside this package only receive
        // instances. The fields are final.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * 오류 정보를 반환한다.
     *
     * @return 오류 정보
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과 코드를 반환한다.
     *
     * @return 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 결과 메시지를 반환한다.
     *
     * @return 결과 메시지
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    @Override
    @NonNull
    public String toString() {
        // A missing message or cause prints as "null".
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
