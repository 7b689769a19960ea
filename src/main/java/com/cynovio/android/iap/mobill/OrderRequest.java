package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

/**
 * 단건 요청 요청.
 */
public class OrderRequest {
    /**
     * User ID
     */
    @NonNull
    private final String userId;
    /**
     * 페이로드
     */
    @Nullable
    private final Map<String, String> extras;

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
     * 생성자. 단건 주문 조회 요청을 생성한다.
     *
     * @param userId 사용자 아이디.
     * @param extras 사용자 추가 파라메터.
     */
    private OrderRequest(@NonNull String userId, @Nullable Map<String, String> extras) {
        // The constructor is private, so instances come only from UserQueryBuilder.build(). The
        // extras map is stored by reference.
        this.userId = userId;
        this.extras = extras;
    }

    /**
     * Mobill 주문 조회 요청의 사용자 정보 빌더.
     */
    public static class UserQueryBuilder {

        /**
         * User ID
         */
        @Nullable
        private String userId;
        /**
         * 페이로드
         */
        @Nullable
        private Map<String, String> extras;

        /**
         * User ID 를 설정한다.
         *
         * @param userId User ID
         * @return 빌더 객체
         */
        public UserQueryBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 파라메터가 설정된 구매내역 조회 요청 객체를 생성한다.
         *
         * @return 구매내역 조회 요청
         */
        public OrderRequest build() {
            // userId is validated before construction, so a built request has a userId that passed
            // this check. Each build() call returns a new instance.
            Preconditions.checkArgument(userId, "User ID cannot be null.");
            return new OrderRequest(userId, extras);
        }
    }

}
