/*
 * Wraps the JSON object returned by a payment reservation. Getters read accessToken, paymentSeq
 * and productId, returning null when a key is missing or JSON null. getExtras returns every other
 * field as a map. equals and hashCode compare the JSON text captured at construction, so equality
 * means identical serialized text.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.util.JsonMapper;

/**
 * 결제 예약 결과 정보입니다.
 */
public class PurchaseResponse {
    /**
     * Keys already covered by getters, plus marketId and appId, are removed from getExtras so only
     * additional fields are returned.
     */
    private static final String[] EXCLUDED_KEYS = {"productId", "marketId", "appId", "paymentSeq", "accessToken"};

    /**
     * Serialized once at construction; equals, hashCode and toString use this fixed text.
     */
    private final @NonNull String json;
    private final @NonNull JSONObject jsonObject;

    PurchaseResponse(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * 액세스 토큰을 반환합니다.
     *
     * @return 액세스 토큰
     */
    public @Nullable String getAccessToken() {
        // The isNull guard turns both a missing key and JSON null into null; otherwise optString
        // would return the text "null".
        return !jsonObject.isNull("accessToken") ? jsonObject.optString("accessToken", null) : null;
    }

    /**
     * 서비스 서버의 추가 정보를 반환합니다.
     *
     * @return 서비스 서버의 추가 정보
     */
    public @Nullable Map<String, Object> getExtras() {
        Map<String, Object> extras;
        try {
            // A conversion failure yields null rather than propagating the exception.
            extras = new JsonMapper(jsonObject).asMap();
        } catch (JSONException e) {
            return null;
        }
        for (String key : EXCLUDED_KEYS) {
            extras.remove(key);
        }
        // If only excluded keys were present, the result is null rather than an empty map.
        return extras.isEmpty() ? null : extras;
    }

    /**
     * 결제 시퀀스를 반환합니다.
     *
     * @return 결제 시퀀스
     */
    public @Nullable String getPaymentSeq() {
        return !jsonObject.isNull("paymentSeq") ? jsonObject.optString("paymentSeq", null) : null;
    }

    /**
     * 요청했던 상품 고유 번호를 반환합니다.
     *
     * @return 요청했던 상품 고유 번호
     */
    public @Nullable String getProductId() {
        return !jsonObject.isNull("productId") ? jsonObject.optString("productId", null) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || PurchaseResponse.class != o.getClass()) {
            return false;
        }

        PurchaseResponse that = (PurchaseResponse) o;
        // TextUtils.equals also treats two null strings as equal, though json is declared non-null
        // here.
        return TextUtils.equals(json, that.json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public @NonNull String toString() {
        return "MobillReservation: " + json;
    }
}
