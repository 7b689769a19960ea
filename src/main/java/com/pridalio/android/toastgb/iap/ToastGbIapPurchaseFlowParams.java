package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * 구매 요청에 필요한 상품과 페이로드 입니다.
 */
public class ToastGbIapPurchaseFlowParams {

    private String productId;
    private String gamebasePayload;
    private String developerPayload;

    /**
     * The constructor is private, so instances come only from newBuilder().
     */
    private ToastGbIapPurchaseFlowParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * {@link ToastGbIapPurchaseFlowParams} 객체를 생성하는 빌더 입니다.
     */
    public static class Builder {

        /**
         * Builder returns this same instance from build(), so a setter called afterwards changes
         * the object already handed out. That is why each builder is used once. Unset fields stay
         * null, and no setter checks its value.
         */
        private final ToastGbIapPurchaseFlowParams value = new ToastGbIapPurchaseFlowParams();

        @NonNull
        public Builder setProductId(String productId) {
            value.productId = productId;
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
        public ToastGbIapPurchaseFlowParams build() {
            return value;
        }
    }
}
