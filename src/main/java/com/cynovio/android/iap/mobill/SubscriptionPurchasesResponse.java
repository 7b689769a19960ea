/*
 * Wraps a subscription purchase-history API response and maps each element of its top-level
 * "result" array to a MobillPurchase, keeping array order.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 구독 상품 구입내역 조회 결과.
 */
class SubscriptionPurchasesResponse extends ApiResponse {

    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열.
     * @throws JSONException JSON 파싱 오류
     */
    SubscriptionPurchasesResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }

    @NonNull
    List<MobillPurchase> parseProductList() throws JSONException {
        // A missing, null or non-array "result" throws JSONException, while an empty array gives
        // an empty list.
        JSONArray result = getJson().getJSONArray("result");
        List<MobillPurchase> purchases = new ArrayList<>();
        for (int index = 0; index < result.length(); index++) {
            // One non-object element fails the whole call, so no partial list is returned.
            purchases.add(new MobillPurchase(result.getJSONObject(index)));
        }
        return purchases;
    }
}
