package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CynoVioPush 에서 발생할 수 있는 오류
 */
public class PushError {
    private final int code;
    private final String message;
    private final Throwable cause;

    public PushError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    public PushError(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * CynoVioPush 가 초기화되지 않은 경우의 오류를 나타낸다.
     */
    public static PushError notInitialized() {
        return new PushError(100,
                "You must initialize the CynoVioPush by calling CynoVioPush.initialize(...).");
    }

    /**
     * 오류가 없는 경우를 나타낸다.
     */
    public static PushError success() {
        return new PushError(0, "SUCCESS");
    }

    /**
     * 예외 상황에 시스템이 발생한 예외를 전달한다.
     *
     * @return 예외
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 에러 코드를 전달한다.
     *
     * @return 에러 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 오류 메시지를 전달한다.
     *
     * @return 오류 메시지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 오류가 있는 경우 true 를 반환한다.
     *
     * @return 오류가 있는 경우 true
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 오류가 없는 경우 true 를 반환한다.
     *
     * @return 오류가 없는 경우 true
     */
    public boolean isSuccess() {
        // Success is defined only by code 0. Any other code, such as 100 from notInitialized(), is
        // a failure.
        return code == 0;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so "cause" is absent when there is
            // no cause. The output is indented by 2 spaces.
            return new JSONObject()
                    .put("isSuccess", isSuccess())
                    .put("code", code)
                    .put("message", message)
                    .put("cause", cause)
                    .toString(2);
        } catch (JSONException e) {
            // On a JSON failure this falls back to the default Object string.
            return super.toString();
        }
    }
}
