package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 인앱 결제 요청의 결과 입니다. 코드는 결제 서비스의 결과 코드를 그대로 따릅니다 (0 은 성공).
 */
public class ToastGbIapResult {

    /**
     * 이 스토어 코드를 지원하는 모듈이 없는 경우의 코드 입니다.
     */
    public static final int NOT_SUPPORTED_MODULE = -2;

    /**
     * 잘못된 인자로 요청한 경우의 코드 입니다.
     */
    public static final int INVALID_PARAMETER = 5;

    /**
     * Only code 0 counts as success. Every other value, including the negative
     * NOT_SUPPORTED_MODULE, makes isFailure() true.
     */
    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    /**
     * The message is stored without a null check.
     */
    public ToastGbIapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @NonNull
    public static ToastGbIapResult newNotSupportedModuleError() {
        return new ToastGbIapResult(NOT_SUPPORTED_MODULE, "The in-app purchase module of this store is not supported.", null);
    }

    @NonNull
    public static ToastGbIapResult newInvalidParameter(@NonNull String message) {
        return new ToastGbIapResult(INVALID_PARAMETER, message, null);
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    @Override
    public String toString() {
        // The cause is left out, so a logged result hides the exception behind it.
        return "ToastGbIapResult(" + code + ", " + message + ")";
    }
}
