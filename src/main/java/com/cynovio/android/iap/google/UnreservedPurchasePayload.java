package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 스토어 결제에서 사용된 일반 결제 서버 데이터의 복원 데이터 클래스.
 */
public class UnreservedPurchasePayload extends PurchasePayload {

    private final long priceAmountMicros;

    @NonNull
    private final String priceCurrencyCode;

    UnreservedPurchasePayload(@NonNull String payload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    private UnreservedPurchasePayload(@NonNull JSONObject obj) throws JSONException {
        super(obj);
        // getLong also accepts a numeric string and drops any fraction. A missing key throws
        // JSONException, and the parser then returns null.
        this.priceAmountMicros = obj.getLong("priceAmountMicros");
        this.priceCurrencyCode = obj.getString("priceCurrencyCode");
    }

    /**
     * Builds a payload directly, without JSON. The values are not checked here.
     */
    protected UnreservedPurchasePayload(
            @NonNull String productType, long priceAmountMicros, @NonNull String priceCurrencyCode,
            @NonNull String userId) {
        super(productType, userId);

        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @NonNull
    @Override
    protected JSONObject toJsonObject() throws JSONException {
        return super.toJsonObject()
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    /**
     * 결제창에서 전달된 가격의 Micro 단위를 획득합니다.
     * 특정 통화의 단위 이하를 없애기 위해 1000000 만큼을 곱한 금액입니다.
     * 예를 들어 $7.99USD일 경우 7990000 로 환산합니다.
     *
     * @return 결제창에서 전달된 가격의 Micro 단위
     */
    public long getPriceAmountMicros() {
        // A long holds micros up to about 9.2 × 10^12 whole currency units (2^63 / 1,000,000).
        return priceAmountMicros;
    }

    /**
     * 결제창에서 결제 요청 시 통화 코드를 획득합니다.
     * 예를 들어 미국 달러를 요청하면 "USD" 로 반환합니다.
     *
     * @return 결제창에서 결제 요청 시 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnreservedPurchasePayload: " + toJsonString();
    }
}
