package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobill 구독 상태 모델.
 */
public class ProductData {
    /**
     * 기본 제공 필드 목록.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            "channel", "marketId", "userId", "paymentSeq", "productId", "productSeq", "productType", "paymentId",
            "originalPaymentId", "accessToken", "price", "currency", "specialPurchaseType", "purchaseTimeMillis",
            "expiryTimeMillis", "developerPayload", "referenceStatus");

    /**
     * 원본 JSON 문자열.
     */
    @NonNull
    private final String json;

    /**
     * JSON 객체
     */
    @NonNull
    private final JSONObject data;

    /**
     * 생성자.
     *
     * @param data JSON 객체
     */
    ProductData(@NonNull JSONObject data) {
        // The text is captured once here. data is kept by reference, so later edits to it show in
        // the getters but not in toString, equals or hashCode.
        this.json = data.toString();
        this.data = data;
    }

    /**
     * 접근 토큰을 반환한다.
     *
     * @return 접근 토큰
     */
    @Nullable
    public String getAccessToken() {
        if (!data.isNull("accessToken")) {
            // The isNull guard makes both a missing key and an explicit JSON null return null. A
            // non-string value comes back as its text, e.g. 123 becomes "123".
            return data.optString("accessToken", null);
        }
        return null;
    }

    /**
     * 개발자 페이로드를 반환한다.
     *
     * @return 개발자 페이로드
     */
    @Nullable
    public String getDeveloperPayload() {
        if (!data.isNull("developerPayload")) {
            return data.optString("developerPayload", null);
        }
        return null;
    }

    /**
     * 만료 시간(millis)를 반환한다.
     *
     * @return 만료 시간(millis).
     */
    public long getExpiryTimeMillis() {
        if (!data.isNull("expiryTimeMillis")) {
            // A missing, null or non-numeric value gives 0.
            return data.optLong("expiryTimeMillis", 0);
        }
        return 0;
    }

    /**
     * 기본 제공 필드 외 추가 필드를 반환한다.
     *
     * @return 기본 제공 필드 외 추가 필드,
     * @throws JSONException JSON 파싱 처리 오류
     */
    @Nullable
    public Map<String, String> getExtraFields() throws JSONException {
        // Collects every key not in KNOWN_KEYS. Returns null, not an empty map, when there is
        // none.
        Iterator<String> keys = data.keys();
        Map<String, String> extraFields = null;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extraFields == null) {
                    extraFields = new HashMap<>();
                }
                // getString stores non-string values as text.
                extraFields.put(key, data.getString(key));
            }
        }
        return extraFields;
    }

    /**
     * 원본 결제 아이디를 반환한다.
     *
     * @return 원본 결제 아이디
     */
    @Nullable
    public String getOriginalPaymentId() {
        if (!data.isNull("originalPaymentId")) {
            return data.optString("originalPaymentId", null);
        }
        return null;
    }

    /**
     * 결제 아이디를 반환한다.
     *
     * @return 결제 아이디
     */
    @Nullable
    public String getPaymentId() {
        if (!data.isNull("paymentId")) {
            return data.optString("paymentId", null);
        }
        return null;
    }

    /**
     * 결제 번호를 반환한다.
     *
     * @return 결제 번호
     */
    @Nullable
    public String getPaymentSeq() {
        if (!data.isNull("paymentSeq")) {
            return data.optString("paymentSeq", null);
        }
        return null;
    }

    /**
     * 구입 가격을 반환한다.
     *
     * @return 구입 가격
     */
    public float getPrice() {
        // A missing or null price gives 0. The narrowing to float keeps about 7 significant
        // digits, e.g. 1234567.89 becomes 1234567.875.
        if (data.isNull("price")) {
            return 0;
        }
        return (float) data.optDouble("price", 0);
    }

    /**
     * 통화 코드를 반환한다.
     *
     * @return 통화 코드
     */
    @Nullable
    public String getCurrency() {
        if (!data.isNull("currency")) {
            return data.optString("currency", null);
        }
        return null;
    }

    /**
     * 상품 아이디를 반환한다.
     *
     * @return 상품 아이디
     */
    @Nullable
    public String getProductId() {
        if (!data.isNull("productId")) {
            return data.optString("productId", null);
        }
        return null;
    }

    /**
     * 상품 번호를 반환한다.
     *
     * @return 상품 번호
     */
    @Nullable
    public String getProductSeq() {
        if (!data.isNull("productSeq")) {
            return data.optString("productSeq", null);
        }
        return null;
    }

    /**
     * 상품 타입을 반환한다.
     *
     * @return 상품 타입
     */
    @Nullable
    public String getProductType() {
        if (!data.isNull("productType")) {
            return data.optString("productType", null);
        }
        return null;
    }

    /**
     * 구입 시간(millis)를 반환한다.
     *
     * @return 구입 시간(millis)
     */
    public long getPurchaseTimeMillis() {
        if (!data.isNull("purchaseTimeMillis")) {
            return data.optLong("purchaseTimeMillis", 0);
        }
        return 0;
    }

    /**
     * 구입 유형을 반환한다.
     *
     * @return 구입 유형
     */
    @Nullable
    public String getSpecialPurchaseType() {
        if (!data.isNull("specialPurchaseType")) {
            return data.optString("specialPurchaseType", null);
        }
        return null;
    }

    /**
     * 마켓 아이디를 반환한다.
     *
     * @return 마켓 아이디
     */
    @Nullable
    public String getMarketId() {
        if (!data.isNull("marketId")) {
            return data.optString("marketId", null);
        }
        return null;
    }

    /**
     * 참조 상태를 반환한다.
     *
     * @return 참조 상태
     */
    @Nullable
    public String getReferenceStatus() {
        if (!data.isNull("referenceStatus")) {
            return data.optString("referenceStatus", null);
        }
        return null;
    }

    /**
     * 사용자 아이디를 반환한다.
     *
     * @return 사용자 아이디
     */
    @Nullable
    public String getUserId() {
        if (!data.isNull("userId")) {
            return data.optString("userId", null);
        }
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        // The output is this fixed prefix followed by the captured JSON text.
        return "MobillSubscriptionStatus: " + json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ProductData that = (ProductData) obj;
        // Equality is by exact JSON text. The same fields in a different key order compare
        // unequal. This matches hashCode below.
        return TextUtils.equals(json, that.json);
    }

    @Override
    public int hashCode() {
        // Uses the same captured text as equals.
        return json.hashCode();
    }
}
