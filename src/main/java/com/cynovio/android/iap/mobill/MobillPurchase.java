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
 * 구매 정보입니다.
 */
public class MobillPurchase {
    /**
     * These keys have their own getters here. getExtras returns every other top-level key.
     */
    private static final List<String> EXCLUDED_KEYS =
            Arrays.asList("channel", "appId", "marketId", "userId", "paymentSeq", "productId", "productSeq",
                    "productType", "paymentId", "linkedPaymentId", "originalPaymentId", "accessToken", "price", "currency",
                    "specialPurchaseType", "purchaseTimeMillis", "expiryTimeMillis", "developerPayload");

    private final @NonNull String json;
    private final @NonNull JSONObject jsonObject;

    MobillPurchase(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * 구매의 액세스 토큰을 반환합니다.
     *
     * @return 액세스 토큰
     */
    public @Nullable String getAccessToken() {
        // The isNull guard keeps a JSON null from being returned as the text "null". The other
        // string getters follow the same rule.
        return !jsonObject.isNull("accessToken") ? jsonObject.optString("accessToken", null) : null;
    }

    /**
     * 개발자 페이로드 문자열을 반환합니다.
     *
     * @return 개발자 페이로드 문자열
     */
    public @Nullable String getDeveloperPayload() {
        return !jsonObject.isNull("developerPayload") ? jsonObject.optString("developerPayload", null) : null;
    }

    /**
     * 구독 항목의 만료 시간을 반환합니다.
     *
     * @return 구독 항목의 만료 시간(밀리 세컨드 단위, 1970년 1월 1일 0시 0분 0초 이후의 시간차)
     */
    public long getExpiryTimeMillis() {
        // Epoch milliseconds. Zero when the field is missing, null or not a number.
        return !jsonObject.isNull("expiryTimeMillis") ? jsonObject.optLong("expiryTimeMillis", 0L) : 0L;
    }

    /**
     * 구매 정보에 포함된 추가 정보를 반환합니다.
     *
     * @return 추가 정보, 없으면 {@code null}
     * @throws JSONException 추가 정보가 변환 실패한 경우
     */
    public @Nullable Map<String, String> getExtras() throws JSONException {
        // Stays null until the first non-excluded key appears. An object with only excluded keys
        // therefore yields null, not an empty map.
        Map<String, String> extras = null;
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!EXCLUDED_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                // Non-string values are stored as their JSON text, e.g. "a": {"b":1} stores
                // "{\"b\":1}". The map's iteration order is unspecified.
                extras.put(key, jsonObject.getString(key));
            }
        }
        return extras;
    }

    /**
     * 연결된 결제 ID 를 반환합니다.
     *
     * @return 연결된 결제 ID, 없으면 {@code null}
     */
    public @Nullable String getLinkedPaymentId() {
        return !jsonObject.isNull("linkedPaymentId") ? jsonObject.optString("linkedPaymentId", null) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || MobillPurchase.class != o.getClass()) {
            return false;
        }

        MobillPurchase that = (MobillPurchase) o;
        // Compares the JSON text captured at construction, so identical fields in another key
        // order are unequal. hashCode matches this.
        return TextUtils.equals(json, that.json);
    }

    public @Nullable String getOriginalPaymentId() {
        return !jsonObject.isNull("originalPaymentId") ? jsonObject.optString("originalPaymentId", null) : null;
    }

    public @Nullable String getPaymentId() {
        return !jsonObject.isNull("paymentId") ? jsonObject.optString("paymentId", null) : null;
    }

    public @Nullable String getPaymentSeq() {
        return !jsonObject.isNull("paymentSeq") ? jsonObject.optString("paymentSeq", null) : null;
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    /**
     * {@code 결제 항목}의 금액을 반환합니다.
     *
     * @return 결제 항목의 금액
     */
    public float getPrice() {
        // Narrowed to float, so precise amounts round: 1234567.89 becomes 1234567.875. A missing
        // or null price gives 0.
        return !jsonObject.isNull("price") ? (float) jsonObject.optDouble("price", 0.0) : 0.0f;
    }

    /**
     * {@code 결제 항목}의 통화 코드를 반환합니다.
     *
     * @return 결제 항목의 통화 코드
     */
    public @Nullable String getCurrency() {
        return !jsonObject.isNull("currency") ? jsonObject.optString("currency", null) : null;
    }

    /**
     * {@code 결제 항목}의 상품 고유 번호를 반환합니다.
     *
     * @return 결제 항목의 상품 고유 번호
     */
    public @Nullable String getProductId() {
        return !jsonObject.isNull("productId") ? jsonObject.optString("productId", null) : null;
    }

    /**
     * {@code 결제 항목}의 상품 시퀀스를 반환합니다.
     *
     * @return 결제 항목의 상품 시퀀스
     */
    public @Nullable String getProductSeq() {
        return !jsonObject.isNull("productSeq") ? jsonObject.optString("productSeq", null) : null;
    }

    /**
     * 결제 항목의 상품의 타입을 반환합니다.
     *
     * @return 결제 항목의 상품의 타입
     */
    public @Nullable String getProductType() {
        return !jsonObject.isNull("productType") ? jsonObject.optString("productType", null) : null;
    }

    /**
     * 결제 항목의 결제 시각을 반환합니다.
     *
     * @return 결제 항목의 결제 시각(밀리 세컨드 단위, 1970년 1월 1일 0시 0분 0초 이후의 시간차)
     */
    public long getPurchaseTimeMillis() {
        // Epoch milliseconds. Zero when the field is missing or null.
        return !jsonObject.isNull("purchaseTimeMillis") ? jsonObject.optLong("purchaseTimeMillis", 0L) : 0L;
    }

    /**
     * 특수 구매 유형을 반환합니다.
     * <p>
     * "Sandbox" 는 "Test" 로 반환됩니다.
     *
     * @return 특수 구매 유형
     */
    public @Nullable String getSpecialPurchaseType() {
        String specialPurchaseType = !jsonObject.isNull("specialPurchaseType")
                ? jsonObject.optString("specialPurchaseType", null) : null;
        // "Sandbox" in any letter case becomes "Test". Null and other values pass through
        // unchanged.
        return "Sandbox".equalsIgnoreCase(specialPurchaseType) ? "Test" : specialPurchaseType;
    }

    /**
     * 결제 진행했던 마켓 고유 번호를 반환합니다.
     *
     * @return 결제 진행했던 마켓 고유 번호
     */
    public @Nullable String getMarketId() {
        return !jsonObject.isNull("marketId") ? jsonObject.optString("marketId", null) : null;
    }

    /**
     * 결제 항목의 사용자 고유 번호를 반환합니다.
     *
     * @return 결제 항목의 사용자 고유 번호
     */
    public @Nullable String getUserId() {
        return !jsonObject.isNull("userId") ? jsonObject.optString("userId", null) : null;
    }

    @Override
    public @NonNull String toString() {
        return "MobillPurchase: " + json;
    }
}
