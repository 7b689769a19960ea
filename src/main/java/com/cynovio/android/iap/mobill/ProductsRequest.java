package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

/**
 * 구독상품 구입내역 조회 모델.
 */
public class ProductsRequest {
    /**
     * 만료된 구독 포함 여부.
     */
    private final boolean includeExpired;
    /**
     * 페이로드
     */
    @Nullable
    private final Map<String, String> extras;
    /**
     * User ID
     */
    @NonNull
    private final String userId;

    /**
     * 인스턴스를 생성한다.
     *
     * @return 인스턴스
     */
    public static SubscriptionQueryBuilder builder() {
        return new SubscriptionQueryBuilder();
    }

    /**
     * 추가 파라메터를 반환한다.
     *
     * @return추가 파라메터
     */
    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * User ID 를 반환한다.
     *
     * @return User ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 만료된 구독 포함 여부를 반환한다.
     *
     * @return 만료된 구독 포함 여부
     */
    public boolean isIncludeExpiredSubscriptions() {
        return includeExpired;
    }

    /**
     * 생성자. 구독 상태 조회 요청을 생성한다.
     *
     * @param includeExpired 만료된 구독 포함 여부
     * @param userId         사용자 아이디
     */
    private ProductsRequest(@NonNull String userId, boolean includeExpired, @Nullable Map<String, String> extras) {
        // The constructor is private. The extras map is stored by reference, not copied.
        this.userId = userId;
        this.includeExpired = includeExpired;
        this.extras = extras;
    }

    /**
     * Mobill 구독 상태 조회 요청의 정보 빌더.
     */
    public static class SubscriptionQueryBuilder {
        /**
         * 만료된 구독 포함 여부.
         */
        @Nullable
        private Boolean includeExpired;

        /**
         * 페이로드
         */
        @Nullable
        private Map<String, String> extras;

        /**
         * User ID
         */
        @Nullable
        private String userId;

        /**
         * 만료된 구독 포함 여부를 설정한다.
         *
         * @param includeExpired 만료된 구독 포함 여부
         * @return 빌더 객체
         */
        public SubscriptionQueryBuilder setIncludeExpired(boolean includeExpired) {
            // The builder field stays null until this runs, so build() can tell "not set" from
            // false.
            this.includeExpired = includeExpired;
            return this;
        }

        /**
         * User ID 를 설정한다.
         *
         * @param userId User ID
         * @return 빌더 객체
         */
        public SubscriptionQueryBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 파라메터가 설정된 구독 상품 상태 조회 요청 객체를 생성한다.
         *
         * @return 구매내역 조회 요청
         */
        public ProductsRequest build() {
            // userId is checked first, so its message is the one reported when both values are
            // missing.
            Preconditions.checkArgument(userId, "User ID cannot be null.");
            Preconditions.checkNotNull(includeExpired, "IncludeExpiredSubscriptions cannot be null");
            // The unboxing of includeExpired relies on the null check above.
            return new ProductsRequest(userId, includeExpired, extras);
        }
    }
}
