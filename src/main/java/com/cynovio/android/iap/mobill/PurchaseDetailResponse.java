package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * 상품 구입 정보 조회 결과.
 */
class PurchaseDetailResponse extends ApiResponse {
    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열.
     * @throws JSONException JSON 파싱 오류
     */
    PurchaseDetailResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }

    @NonNull
    MobillPurchase parseProductDetail() throws JSONException {
        // "result" must be an object here, or JSONException is thrown.
        return new MobillPurchase(getJson().getJSONObject("result"));
    }
}
