package com.cynovio.android.push;

import androidx.annotation.NonNull;

/**
 * 푸시 서버 요청이 실패한 경우의 예외. 코드는 서버의 결과 코드(예: 40401 은 등록되지 않은 토큰) 또는 HTTP 상태 코드이다.
 */
public class CynoVioPushException extends Exception {
    /**
     * The same field carries both server result codes and HTTP status codes.
     */
    private final int code;

    public CynoVioPushException(int code, @NonNull String message) {
        super(message);
        this.code = code;
    }

    public CynoVioPushException(int code, @NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * 오류 코드를 전달한다.
     *
     * @return 오류 코드
     */
    public int getCode() {
        return code;
    }
}
