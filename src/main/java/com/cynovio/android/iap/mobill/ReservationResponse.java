package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * 원스토어 방식 결제 예약 응답 모델.
 */
class ReservationResponse extends ApiResponse {
    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열
     * @throws JSONException JSON 파싱 오류
     */
    ReservationResponse(@NonNull String jsonString) throws JSONException {
        // Adds nothing to ApiResponse. All parsing and any JSONException happen in the base
        // constructor.
        super(jsonString);
    }
}
