package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * 원스토어 신규 결제 결과.
 */
class NewPurchaseResponse extends ApiResponse {
    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열.
     * @throws JSONException JSON 파싱 오류
     */
    NewPurchaseResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }

    /**
     * 결제 내역을 파싱한다.
     *
     * @return 결제 내역
     * @throws JSONException JSON 파싱 오류
     */
    @NonNull
    PurchaseResponse parsePurchaseInfo() throws JSONException {
        // "result" must be an object here. If it is missing or has another type, JSONException is
        // thrown.
        return new PurchaseResponse(getJson().getJSONObject("result"));
    }
}
