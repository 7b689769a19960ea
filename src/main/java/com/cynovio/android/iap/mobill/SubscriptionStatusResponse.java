/*
 * Wraps a subscription status API response and maps each element of its top-level "result" array
 * to a ProductData, keeping array order.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 구독상태 확인 결과.
 */
class SubscriptionStatusResponse extends ApiResponse {
    /**
     * 생성자.
     *
     * @param jsonString JSON 문자열.
     * @throws JSONException JSON 파싱 오류
     */
    SubscriptionStatusResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }

    @NonNull
    List<ProductData> parseSubscriptionStatusList() throws JSONException {
        // Throws JSONException when "result" is absent, null or not an array.
        JSONArray result = getJson().getJSONArray("result");
        List<ProductData> statuses = new ArrayList<>();
        for (int index = 0; index < result.length(); index++) {
            // ProductData compares by its element's JSON text, so two identical elements give
            // equal entries in the list.
            statuses.add(new ProductData(result.getJSONObject(index)));
        }
        return statuses;
    }
}
