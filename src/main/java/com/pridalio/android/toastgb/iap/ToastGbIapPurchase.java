package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * 스토어에서 구매하고 결제 서버가 확인한 구매 정보 입니다.
 */
public class ToastGbIapPurchase {

    /**
     * Every field is null or 0 until its setter runs. No setter checks or copies its input.
     */
    private String storeCode;
    private String productSequence;
    private String productId;
    private String productType;
    private String paymentSequence;
    private String paymentId;
    private String originalPaymentId;
    private String linkedPaymentId;
    private String purchaseType;
    private float price;
    private String priceCurrencyCode;
    private String userId;
    /**
     * accessToken travels with the purchase and is returned as it was set.
     */
    private String accessToken;
    /**
     * expiryTime and purchaseTime stay 0 when unset, so an unset time reads the same as a time of
     * 0.
     */
    private long expiryTime;
    private long purchaseTime;
    /**
     * gamebasePayload and developerPayload are separate fields; setting one leaves the other as it
     * was.
     */
    private String gamebasePayload;
    private String developerPayload;

    /**
     * The constructor is private, so newBuilder() or new Builder() is the only way to create one.
     */
    private ToastGbIapPurchase() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getProductSequence() {
        return productSequence;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * {@link ToastGbIapPurchase} 객체를 생성하는 빌더 입니다.
     */
    public static class Builder {

        /**
         * build() hands out this instance itself, not a copy. Setters called after build change
         * that purchase, and a second build returns the same object.
         */
        private final ToastGbIapPurchase value = new ToastGbIapPurchase();

        @NonNull
        public Builder setStoreCode(String storeCode) {
            value.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setProductSequence(String productSequence) {
            value.productSequence = productSequence;
            return this;
        }

        @NonNull
        public Builder setProductId(String productId) {
            value.productId = productId;
            return this;
        }

        @NonNull
        public Builder setProductType(String productType) {
            value.productType = productType;
            return this;
        }

        @NonNull
        public Builder setPaymentSequence(String paymentSequence) {
            value.paymentSequence = paymentSequence;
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
        public Builder setLinkedPaymentId(String linkedPaymentId) {
            value.linkedPaymentId = linkedPaymentId;
            return this;
        }

        @NonNull
        public Builder setPurchaseType(String purchaseType) {
            value.purchaseType = purchaseType;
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
        public Builder setUserId(String userId) {
            value.userId = userId;
            return this;
        }

        @NonNull
        public Builder setAccessToken(String accessToken) {
            value.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            value.expiryTime = expiryTime;
            return this;
        }

        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            value.purchaseTime = purchaseTime;
            return this;
        }

        @NonNull
        public Builder setGamebasePayload(String gamebasePayload) {
            value.gamebasePayload = gamebasePayload;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(String developerPayload) {
            value.developerPayload = developerPayload;
            return this;
        }

        /**
         * 설정한 값으로 객체를 반환합니다. 빌더는 한 번만 사용합니다.
         */
        @NonNull
        public ToastGbIapPurchase build() {
            return value;
        }
    }
}
