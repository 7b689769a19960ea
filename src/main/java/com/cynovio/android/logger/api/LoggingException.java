/*
 * A checked exception that carries a LoggingResultItem, so callers read a numeric code and message
 * through getResult. Every constructor ends in the last one, which takes the Throwable message
 * from the item.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 로그 전송 처리 중에 발생하는 예외를 나타낸다.
 */
public class LoggingException extends Exception {
    private final static long serialVersionUID = -2188994403873386696L;
    @NonNull
    private final LoggingResultItem mResult;

    public LoggingException(int code, @Nullable String message) {
        this(new LoggingResultItem(code, message));
    }

    LoggingException(int code, @Nullable String message, @Nullable Throwable cause) {
        this(new LoggingResultItem(code, message), cause);
    }

    LoggingException(@NonNull LoggingResultItem result) {
        this(result, null);
    }

    LoggingException(@NonNull LoggingResultItem result, @Nullable Throwable cause) {
        // super must run first, so the message is read from result before the field is assigned.
        super(result.getMessage(), cause);

        mResult = result;
    }

    /**
     * 로그 전송 처리 결과를 반환한다.
     *
     * @return 로그 전송 처리 결과
     */
    public LoggingResultItem getResult() {
        return mResult;
    }
}
