package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 앱 설치 결과에 대한 정보를 제공합니다.
 */
public class ToastGbAppInstallResult {

    /**
     * 정상 실행된 경우를 나타내는 코드 입니다.
     */
    public static final int OK = 0;

    /**
     * 사용자가 취소한 경우를 나타내는 코드 입니다.
     */
    public static final int USER_CANCELED = 1;

    /**
     * 일반 에러가 발생된 경우를 나타내는 코드 입니다.
     */
    public static final int ERROR = -1;

    public final int code;
    public final String message;
    public final Throwable cause;

    /**
     * 생성자
     *
     * @param code 실행 결과 코드
     * @param message 실행 결과 메시지
     */
    public ToastGbAppInstallResult(int code, @NonNull String message) {
        // Delegates with no cause, so getCause() returns null for results built this way.
        this(code, message, null);
    }

    /**
     * 생성자
     *
     * @param code 실행 결과 코드
     * @param message 실행 결과 메시지
     * @param cause 발생한 에러 예외
     */
    public ToastGbAppInstallResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Error 콜백을 이용해 만들기위한 헬퍼 메서드입니다.
     *
     * @param e 발생한 예외
     * @return 비즈니스용 {@link ToastGbAppInstallResult}
     */
    @NonNull
    public static ToastGbAppInstallResult newError(@NonNull Throwable e) {
        // Every error result carries the fixed message "Error." and keeps the exception, so
        // callers read details from getCause().
        return new ToastGbAppInstallResult(ERROR, "Error.", e);
    }

    /**
     * 유저 취소 콜백을 이용해 만들기위한 헬퍼 메서드입니다.
     *
     * @return 비즈니스용 {@link ToastGbAppInstallResult}
     */
    @NonNull
    public static ToastGbAppInstallResult newUserCanceled() {
        // A user cancel carries no cause and is reported as a failure, because its code is not OK.
        return new ToastGbAppInstallResult(USER_CANCELED, "User Canceled.");
    }

    /**
     * 발생한 예외를 반환합니다.
     *
     * @return 발생한 예외
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 실행 결과 코드를 반환합니다.
     *
     * @return 실행 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 실행 결과 메세지를 반환합니다.
     *
     * @return 실행 결과 메세지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 실패 여부를 반환합니다.
     *
     * @return 결과 실패 여부
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 결과 성공 여부를 반환합니다.
     *
     * @return 결과 성공 여부
     */
    public boolean isSuccess() {
        // Only OK (0) counts as success. USER_CANCELED, ERROR and any other code all count as
        // failures.
        return code == OK;
    }
}
