package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobill API 응답.
 */
class ApiResponse {

    /**
     * 응답받은 JSON 문자열.
     */
    @NonNull
    private final String jsonString;

    /**
     * JSON 객체.
     */
    @NonNull
    private final JSONObject root;

    /**
     * header 객체.
     */
    @NonNull
    private final JSONObject header;

    /**
     * traceError 객체.
     */
    @Nullable
    private JSONObject traceError;

    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열
     * @throws JSONException JSON 파싱 오류.
     */
    ApiResponse(@NonNull String jsonString) throws JSONException {
        // The text must be a JSON object with a "header" object, or this throws JSONException.
        // "result" is optional.
        this.jsonString = jsonString;
        this.root = new JSONObject(this.jsonString);
        this.header = root.getJSONObject("header");
        // optJSONObject returns null when "result" is an array, as in the list responses. In that
        // case traceError stays null.
        JSONObject result = root.optJSONObject("result");
        if (result != null) {
            this.traceError = result.optJSONObject("traceError");
        }
    }

    /**
     * 응답 결과 코드를 반환한다.
     *
     * @return 응답 결과 코드
     */
    int getResultCode() {
        if (!header.isNull("resultCode")) {
            // A missing or JSON-null resultCode gives 9, and so does a value that is not a number.
            return header.optInt("resultCode", 9);
        }
        return 9;
    }

    /**
     * JSON 객체를 반환한다.
     *
     * @return JSON 객체
     */
    @NonNull
    public JSONObject getJson() {
        return root;
    }

    /**
     * 응답 결과 메시지를 반환한다.
     *
     * @return 응답 결과 메시지
     */
    @Nullable
    String getResultMessage() {
        if (!header.isNull("resultMessage")) {
            return header.optString("resultMessage", null);
        }
        return null;
    }

    /**
     * traceError 코드를 반환한다.
     *
     * @return traceError 코드, traceError 객체가 없으면 0
     */
    int getTraceErrorCode() {
        if (traceError != null) {
            if (!traceError.isNull("code")) {
                // If traceError exists but has no usable code, this returns -1. That keeps it
                // apart from 0, which means there is no traceError object.
                return traceError.optInt("code", -1);
            }
        } else {
            return 0;
        }
        return -1;
    }

    /**
     * traceError 메시지를 반환한다.
     *
     * @return traceError 메시지
     */
    @Nullable
    String getTraceErrorMessage() {
        if (traceError != null) {
            if (!traceError.isNull("message")) {
                return traceError.optString("message", null);
            }
        }
        return null;
    }

    /**
     * traceError 객체가 있는지 여부를 반환한다.
     *
     * @return traceError 객체가 있는지 여부
     */
    boolean hasTraceError() {
        return traceError != null;
    }

    /**
     * API 실행 실패 여부를 반환한다.
     *
     * @return API 실행 실패 여부
     */
    boolean isFailed() {
        return !isSuccessful();
    }

    /**
     * API 실행 성공 여부를 반환한다.
     *
     * @return API 실행 성공 여부
     */
    boolean isSuccessful() {
        // Both must hold: resultCode 0 and header isSuccessful true. A missing isSuccessful counts
        // as false.
        return getResultCode() == 0 && this.header.optBoolean("isSuccessful");
    }

    /**
     * JSON 객체를 포맷에 맞게 변환한다.
     *
     * @param indentSpaces 들여쓰기할 스페이스 크기
     * @return 포맷에 맞게 변환한 JSON 객체
     */
    @Nullable
    public String toIndentedString(int indentSpaces) {
        try {
            // Returns null only when serialization fails. toString() returns the received text
            // instead.
            return root.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return jsonString;
    }
}
