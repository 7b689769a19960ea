package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import com.cynovio.android.util.Preconditions;

/**
 * 소비 아이템 상태 변경을 나타내기 위해 필요한 정보를 제공합니다.
 *
 * @see PurchaseStatusBuilder#build()
 */
public class ConsumeRequest {
    private final @NonNull
    String purchaseStatus;
    private final @NonNull
    String accessToken;
    /**
     * Null when no extras were supplied, so callers must handle that case.
     */
    private final @Nullable
    Map<String, String> extras;

    /**
     * Package-private, so instances come only from PurchaseStatusBuilder.build().
     */
    ConsumeRequest(@NonNull String purchaseStatus,
                   @NonNull String accessToken,
                   @Nullable Map<String, String> extras) {
        this.purchaseStatus = purchaseStatus;
        this.accessToken = accessToken;
        this.extras = extras;
    }

    /**
     * {@link PurchaseStatusBuilder} 을 생성합니다.
     *
     * @return {@link PurchaseStatusBuilder}
     */
    public static PurchaseStatusBuilder builder() {
        return new PurchaseStatusBuilder();
    }

    /**
     * {@link ConsumeRequest} 의 Builder 클래스 입니다.
     *
     * @see ConsumeRequest
     */
    public static class PurchaseStatusBuilder {
        private @Nullable
        String purchaseStatus;
        private @Nullable
        String accessToken;
        private @Nullable
        Map<String, String> extras;

        /**
         * Private, so builder() is the only way to get a builder.
         */
        private PurchaseStatusBuilder() {
        }

        /**
         * {@link ConsumeRequest} 을 생성합니다.
         *
         * @return {@link ConsumeRequest}
         */
        public ConsumeRequest build() {
            // Values are checked here, not in the setters, so the setters can be called in any
            // order. A missing value fails here, at build(), not at the setter. The builder keeps
            // its values afterwards, so calling build() again gives an equal new request.
            Preconditions.checkArgument(purchaseStatus, "Purchase status cannot be null or empty.");
            Preconditions.checkArgument(accessToken, "Access token cannot be null or empty.");
            return new ConsumeRequest(purchaseStatus, accessToken, extras);
        }

        /**
         * 액세스 토큰을 설정합니다.
         * <p>
         * {@link MobillPurchase#getAccessToken()}
         *
         * @param accessToken 액세스 토큰
         * @return {@link PurchaseStatusBuilder}
         */
        public PurchaseStatusBuilder setAccessToken(@NonNull String accessToken) {
            // The value is stored unchecked and validated only when build() runs.
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 변경할 구매 상태값을 설정합니다.
         * <p>
         * 값은 {@link PurchaseStatusBuilder#build()} 에서 검사됩니다.
         *
         * @param purchaseStatus 구매 아이템 상태값
         * @return {@link PurchaseStatusBuilder}
         */
        public PurchaseStatusBuilder setPurchaseStatus(@NonNull String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }
    }

    /**
     * 액세스 토큰을 반환합니다.
     * <p>
     * {@link #builder()}에서 {@link PurchaseStatusBuilder#setAccessToken(String)} 메서드로 설정된 액세스 토큰이 반환됩니다.
     *
     * @return 액세스 토큰
     */
    public @NonNull String getAccessToken() {
        return accessToken;
    }

    /**
     * 서비스 서버의 추가 전송 데이터를 반환합니다.
     *
     * @return 서비스 서버의 추가 전송 데이터
     */
    public @Nullable Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 변경할 구매 상태값을 반환합니다.
     * <p>
     * {@link #builder()}에서 {@link PurchaseStatusBuilder#setPurchaseStatus(String)} 메서드로 설정된 구매 상태값이 반환됩니다.
     *
     * @return 구매의 상태값
     */
    public @NonNull String getPurchaseStatus() {
        return purchaseStatus;
    }
}
