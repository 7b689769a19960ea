package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * 결제 서버에 등록된 상품과, 스토어에서 가져온 가격 정보 입니다.
 */
public class ToastGbIapProduct {

    /**
     * Fields stay null, false or 0 until their setter runs. Nothing here checks them, so any
     * getter may return an unset value.
     */
    private String productId;
    private String productSeq;
    private String productType;
    private String productName;
    private String productDescription;
    private boolean active;
    /**
     * price and priceAmountMicros are set separately, and nothing keeps them in step.
     */
    private float price;
    private long priceAmountMicros;
    private String currency;
    private String localizedPrice;
    private String localizedTitle;
    private String localizedDescription;
    private String subscriptionPeriod;
    private String freeTrialPeriod;

    /**
     * The constructor is private, so Builder is the only way to make one. There is no newBuilder
     * here, so callers write new Builder().
     */
    private ToastGbIapProduct() {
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

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public boolean isActive() {
        return active;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * {@link ToastGbIapProduct} 객체를 생성하는 빌더 입니다.
     */
    public static class Builder {

        /**
         * build() returns this same instance, not a copy. A setter called after build changes the
         * product already handed out, and a second build returns the same object.
         */
        private final ToastGbIapProduct value = new ToastGbIapProduct();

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
        public Builder setProductName(String productName) {
            value.productName = productName;
            return this;
        }

        @NonNull
        public Builder setProductDescription(String productDescription) {
            value.productDescription = productDescription;
            return this;
        }

        @NonNull
        public Builder setActive(boolean active) {
            value.active = active;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            value.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            value.priceAmountMicros = priceAmountMicros;
            return this;
        }

        @NonNull
        public Builder setCurrency(String currency) {
            value.currency = currency;
            return this;
        }

        @NonNull
        public Builder setLocalizedPrice(String localizedPrice) {
            value.localizedPrice = localizedPrice;
            return this;
        }

        @NonNull
        public Builder setLocalizedTitle(String localizedTitle) {
            value.localizedTitle = localizedTitle;
            return this;
        }

        @NonNull
        public Builder setLocalizedDescription(String localizedDescription) {
            value.localizedDescription = localizedDescription;
            return this;
        }

        @NonNull
        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            value.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        @NonNull
        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            value.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * 설정한 값으로 객체를 반환합니다. 빌더는 한 번만 사용합니다.
         */
        @NonNull
        public ToastGbIapProduct build() {
            return value;
        }
    }
}
