package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * 결제 환경 체크 결과.
 */
class EnvironmentCheckResponse extends ApiResponse {
    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열.
     * @throws JSONException JSON 파싱 오류
     */
    EnvironmentCheckResponse(@NonNull String jsonString) throws JSONException {
        // Adds nothing to ApiResponse. All parsing and any JSONException happen in the base
        // constructor.
        super(jsonString);
    }
}
