package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구독에 대한 상태 정보 객체입니다.
 */
public class ProductDetail {

    @NonNull
    private final String storeCode;

    @Nullable
    private final String paymentId;

    @Nullable
    private final String originalPaymentId;

    @NonNull
    private final String paymentSequence;

    @NonNull
    private final String productId;

    @NonNull
    private final String productSeq;

    @NonNull
    private final String productType;

    @NonNull
    private final String userId;

    /**
     * Boxed so the builder can tell an unset price (null) from a price of 0. After construction it
     * is never null, because the constructor rejects a null price.
     */
    @NonNull
    private final Float price;

    @NonNull
    private final String priceCurrencyCode;

    @NonNull
    private final String accessToken;

    @Nullable
    private final String purchaseType;

    /**
     * Boxed for the same reason as price, but not required. A missing time stays null here, the
     * getter reports it as 0, and toJson leaves the key out.
     */
    @Nullable
    private final Long purchaseTime;

    @Nullable
    private final Long expiryTime;

    @Nullable
    private final String developerPayload;

    /**
     * Not validated. A builder that never calls setStatusCode leaves it at 0, which getStatusCode
     * documents as success.
     */
    private final int statusCode;

    @NonNull
    private final String statusDescription;

    /**
     * Kept by reference, not copied, so later changes to the caller's map show through
     * getExtraParam. It is also left out of toJson.
     */
    @Nullable
    private final Map<String, String> extraParams;

    /**
     * The builder constructor is private, so this is the only way to get one.
     */
    @NonNull
    public static SubscriptionStatusBuilder builder() {
        return new SubscriptionStatusBuilder();
    }

    /**
     * 구매시 사용된 결제 토큰<br>
     *
     * @return 구매시 사용된 결제 토큰
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 구매하기 API를 호출할 때 전달했던 파라미터
     *
     * @return 구매하기 API를 호출할 때 전달했던 파라미터
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 구독의 만료시간<br>
     * epoch millis 형태<br>
     *
     * @return 구독의 만료시간
     */
    public long getExpiryTime() {
        // A missing expiry is returned as 0L, which looks the same as an explicit value of 0.
        return expiryTime != null ? expiryTime : 0L;
    }

    /**
     * 추가 정보 Map에서 {@code key}에 해당하는 값<br>
     */
    @Nullable
    public String getExtraParam(@NonNull String key) {
        // A key mapped to null and an absent key both return null.
        return extraParams != null && extraParams.containsKey(key) ? extraParams.get(key) : null;
    }

    /**
     * 본 상품구매에 대한 원 거래 결제 번호<br>
     * Nullable<br>
     *
     * @return 본 상품구매에 대한 원 거래 결제 번호
     */
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * 결제시스템에 생성된 거래 1건에 대한 고유 아이디<br>
     *
     * @return 결제시스템에 생성된 거래 1건에 대한 고유 아이디
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * 결제시스템에 생성된 거래 1건에 대한 고유 번호<br>
     *
     * @return 결제시스템에 생성된 거래 1건에 대한 고유 번호
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 상품가격<br>
     *
     * @return 상품가격
     */
    public float getPrice() {
        // Unboxing cannot throw here, because the constructor rejects a null price.
        return price;
    }

    /**
     * 가격의 통화<br>
     *
     * @return 가격의 통화
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 상품 Id<br>
     *
     * @return 상품 Id
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 결제시스템에서 생성한 상품 번호<br>
     *
     * @return 결제시스템에서 생성한 상품 번호
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * 상품 타입<br>
     *
     * @return 상품 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 구독의 시작시간<br>
     * epoch millis 형태<br>
     *
     * @return 구독의 시작시간
     */
    public long getPurchaseTime() {
        return purchaseTime != null ? purchaseTime : 0L;
    }

    /**
     * 결제 유형<br>
     *
     * @return 결제 유형, 없으면 null
     */
    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * 결제 상태를 표시 0 : success, 그 외 실패<br>
     *
     * @return 결제 상태를 표시
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 리소스 상태에 해당하는 설명<br>
     * 예시 RENEWED<br>
     *
     * @return 리소스 상태에 해당하는 설명
     */
    @NonNull
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * 스토어 구분 코드<br>
     *
     * @return 스토어 구매 과정에서 사용되는 스토어 코드
     **/
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * 사용자 구분을 위한 ID<br>
     *
     * @return 사용자 구분을 위한 ID<br>
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * putOpt skips null values, so null optional fields are left out rather than written as JSON
     * null. statusCode is always written because it is an int. extraParams is never included.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("storeCode", storeCode)
                .putOpt("paymentId", paymentId)
                .putOpt("paymentSequence", paymentSequence)

                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("productId", productId)
                .putOpt("productSeq", productSeq)

                .putOpt("productType", productType)
                .putOpt("userId", userId)
                .putOpt("price", price)

                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("accessToken", accessToken)
                .putOpt("purchaseType", purchaseType)

                .putOpt("purchaseTime", purchaseTime)
                .putOpt("expiryTime", expiryTime)
                .putOpt("developerPayload", developerPayload)

                .putOpt("statusCode", statusCode)
                .putOpt("statusDescription", statusDescription);
    }

    @Override
    @NonNull
    public String toString() {
        // Prints "IapSubscriptionStatus: null" if toJsonString fails.
        return "IapSubscriptionStatus: " + toJsonString();
    }

    /**
     * Returns null on JSONException instead of throwing. For example, a NaN price makes putOpt
     * throw, so this returns null.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every required field is checked before any assignment, so a failed check leaves no partly
     * built instance. Each message names the field that failed.
     */
    private ProductDetail(@NonNull SubscriptionStatusBuilder builder) {
        Preconditions.checkArgument(builder.storeCode, "Store code cannot be null.");
        Preconditions.checkArgument(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Preconditions.checkArgument(builder.productId, "Product ID cannot be null or empty.");
        Preconditions.checkArgument(builder.productSeq, "Product sequence cannot be null.");
        Preconditions.checkArgument(builder.productType, "Product type cannot be null or empty.");
        Preconditions.checkArgument(builder.userId, "User ID cannot be null or empty.");
        Preconditions.checkNotNull(builder.price, "Price cannot be null.");
        Preconditions.checkArgument(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Preconditions.checkArgument(builder.accessToken, "Access token cannot be null.");
        Preconditions.checkArgument(builder.statusDescription, "Subscription status description cannot be null.");

        storeCode = builder.storeCode;
        // paymentId, originalPaymentId, purchaseType, both times, developerPayload and extraParams
        // are optional and copied as they are, including null.
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        paymentSequence = builder.paymentSequence;

        productId = builder.productId;
        productSeq = builder.productSeq;
        productType = builder.productType;

        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;

        accessToken = builder.accessToken;
        purchaseType = builder.purchaseType;

        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
        developerPayload = builder.developerPayload;

        statusCode = builder.statusCode;
        statusDescription = builder.statusDescription;
        extraParams = builder.extraParams;
    }

    /**
     * {@link ProductDetail}를 생성하기 위한 빌더 클래스입니다.
     */
    public static class SubscriptionStatusBuilder {


        /**
         * All builder fields start null, and statusCode starts at 0. Required fields are not
         * checked until build().
         */
        @Nullable
        private String storeCode;

        @Nullable
        private String paymentId;

        @Nullable
        private String originalPaymentId;

        @Nullable
        private String paymentSequence;

        @Nullable
        private String productId;

        @Nullable
        private String productSeq;

        @Nullable
        private String productType;

        @Nullable
        private String userId;

        /**
         * Stays null until setPrice is called, which is how the constructor detects a missing
         * price.
         */
        @Nullable
        private Float price;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String accessToken;

        @Nullable
        private String purchaseType;

        @Nullable
        private Long purchaseTime;

        @Nullable
        private Long expiryTime;

        @Nullable
        private String developerPayload;

        private int statusCode;

        @Nullable
        private String statusDescription;

        @Nullable
        private Map<String, String> extraParams;

        /**
         * The float is boxed into Float. NaN is accepted here but later makes toJson throw.
         */
        @NonNull
        public SubscriptionStatusBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setStatusDescription(@Nullable String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public SubscriptionStatusBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * {@link ProductDetail} 객체를 생성합니다.
         *
         * @return 생성된 {@link ProductDetail} 객체입니다.
         */
        @NonNull
        public ProductDetail build() {
            // Strings and numbers are copied into the new object, so later setter calls do not
            // change an earlier result. The extraParams map is shared with every result built from
            // this builder.
            return new ProductDetail(this);
        }

        /**
         * 구매시 사용된 결제 토큰 설정합니다.
         *
         * @param accessToken 구매시 사용된 결제 토큰
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 구매하기 API를 호출할 때 전달했던 파라미터를 설정합니다.
         *
         * @param developerPayload 구매하기 API를 호출할 때 전달했던 파라미터
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * 구독의 만료시간 설정합니다.
         * epoch millis 형태
         *
         * @param expiryTime 구독의 만료시간 설정합니다.
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * 추가 정보를 담은 Map을 설정합니다.<br>
         *
         * @param extraParams 추가 정보를 담은 Map
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setExtraParams(@Nullable Map<String, String> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        /**
         * 본 상품구매에 대한 원 거래 결제 번호를 설정합니다.<br>
         * Nullable<br>
         *
         * @param originalPaymentId 본 상품구매에 대한 원 거래 결제 번호
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * 결제시스템에 생성된 거래 1건에 대한 고유 아이디를 설정합니다.
         *
         * @param paymentId 결제시스템에 생성된 거래 1건에 대한 고유 아이디
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * 결제시스템에 생성된 거래 1건에 대한 고유 번호를 설정합니다.
         *
         * @param paymentSequence 결제시스템에 생성된 거래 1건에 대한 고유 번호
         * @return builder
         */
        @NonNull
        public SubscriptionStatusBuilder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Private, so builders come only from ProductDetail.builder().
         */
        private SubscriptionStatusBuilder() {
        }
    }
}
