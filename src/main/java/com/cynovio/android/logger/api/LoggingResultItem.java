package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 개별 로그 전송 결과 정보를 나타내는 클래스
 */
public class LoggingResultItem {
    private final int code;
    private final String message;

    /**
     * Null for items created from exceptions; those come only from the two-argument constructor.
     */
    private final Map<String, Object> extras;

    LoggingResultItem(int code, @Nullable String message) {
        this(code, message, null);
    }

    LoggingResultItem(int code, @Nullable String message, @Nullable Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    /**
     * extra 필드의 key 에 대한 값을 반환한다.
     *
     * @param key extra 필드의 key
     * @return key 에 대한 값(String 이 아니면 null)
     */
    public String getExtra(@NonNull String key) {
        if (extras == null) {
            return null;
        }

        Object data = extras.get(key);

        // Only String values are returned; numbers or nested objects in extras give null, as does
        // a missing key.
        return data instanceof String ? (String) data : null;
    }

    /**
     * Code 0 means success; every code set by DefaultLoggingApi (1, 2, 9) is a failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * 코드 값을 반환한다.
     *
     * @return 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 메시지를 반환한다.
     *
     * @return 메시지
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("code", code)
                    .putOpt("message", message)
                    .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
