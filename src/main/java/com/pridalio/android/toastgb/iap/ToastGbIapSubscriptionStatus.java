package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * 사용자가 구독한 상품의 상태 입니다.
 */
public class ToastGbIapSubscriptionStatus {

    /**
     * Fields are written only through Builder. A value never set stays null for strings and 0 for
     * numbers.
     */
    private String storeCode;
    private String paymentId;
    private String originalPaymentId;
    private String paymentSequence;
    private String productId;
    private String productSeq;
    private String productType;
    private String userId;
    /**
     * Price is a float, so decimal amounts are approximate. For example, 1.99f is stored as about
     * 1.9900000095.
     */
    private float price;
    private String priceCurrencyCode;
    private String accessToken;
    private String purchaseType;
    /**
     * Both times default to 0 when never set, so 0 cannot be told apart from a missing time.
     */
    private long purchaseTime;
    private long expiryTime;
    private String developerPayload;
    /**
     * An unset status code also reads as 0, the same value as an explicit 0.
     */
    private int statusCode;
    private String statusDescription;
    private String gamebasePayload;

    /**
     * The constructor is private, so instances come only from newBuilder().
     */
    private ToastGbIapSubscriptionStatus() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getProductType() {
        return productType;
    }

    public String getUserId() {
        return userId;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    /**
     * {@link ToastGbIapSubscriptionStatus} 객체를 생성하는 빌더 입니다.
     */
    public static class Builder {

        /**
         * build() returns this same instance, so setters called after build() change the status
         * already handed out. The builder is used once for that reason.
         */
        private final ToastGbIapSubscriptionStatus value = new ToastGbIapSubscriptionStatus();

        @NonNull
        public Builder setStoreCode(String storeCode) {
            value.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setPaymentId(String paymentId) {
            value.paymentId = paymentId;
            return this;
        }

        @NonNull
        public Builder setOriginalPaymentId(String originalPaymentId) {
            value.originalPaymentId = originalPaymentId;
            return this;
        }

        @NonNull
        public Builder setPaymentSequence(String paymentSequence) {
            value.paymentSequence = paymentSequence;
            return this;
        }

        @NonNull
        public Builder setProductId(String productId) {
            value.productId = productId;
            return this;
        }

        @NonNull
        public Builder setProductSeq(String productSeq) {
            value.productSeq = productSeq;
            return this;
        }

        @NonNull
        public Builder setProductType(String productType) {
            value.productType = productType;
            return this;
        }

        @NonNull
        public Builder setUserId(String userId) {
            value.userId = userId;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            value.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            value.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setAccessToken(String accessToken) {
            value.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setPurchaseType(String purchaseType) {
            value.purchaseType = purchaseType;
            return this;
        }

        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            value.purchaseTime = purchaseTime;
            return this;
        }

        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            value.expiryTime = expiryTime;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(String developerPayload) {
            value.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public Builder setStatusCode(int statusCode) {
            value.statusCode = statusCode;
            return this;
        }

        @NonNull
        public Builder setStatusDescription(String statusDescription) {
            value.statusDescription = statusDescription;
            return this;
        }

        @NonNull
        public Builder setGamebasePayload(String gamebasePayload) {
            value.gamebasePayload = gamebasePayload;
            return this;
        }

        /**
         * 설정한 값으로 객체를 반환합니다. 빌더는 한 번만 사용합니다.
         */
        @NonNull
        public ToastGbIapSubscriptionStatus build() {
            return value;
        }
    }
}
