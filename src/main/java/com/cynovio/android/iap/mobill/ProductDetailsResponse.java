package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * 상품 정보 조회 결과.
 */
class ProductDetailsResponse extends ApiResponse {
    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열.
     * @throws JSONException JSON 파싱 오류
     */
    ProductDetailsResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }

    @NonNull
    QueryProductDetailsResult parseProductInfo() throws JSONException {
        // "result" must be an object here. If it is missing or is an array, JSONException is
        // thrown.
        return new QueryProductDetailsResult(getJson().getJSONObject("result"));
    }
}
