package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

/**
 * 소비성 인앱 구매내역 조회 모델.
 */
public class ProductsQuery {

    /**
     * 페이로드 파라메터.
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * 실행 여부.
     */
    private final boolean activated;

    /**
     * 인스턴스를 생성한다.
     *
     * @return 인스턴스
     */
    public static ActivationInfoBuilder builder() {
        // Each call returns a fresh builder. No state is shared between builders.
        return new ActivationInfoBuilder();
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
     * 실행 여부를 반환한다.
     *
     * @return 실행 여부
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * 생성자. 인앱 구매내역 조회 요청을 생성한다.
     *
     * @param activated 활성 여부
     */
    private ProductsQuery(boolean activated, @Nullable Map<String, String> extras) {
        this.activated = activated;
        this.extras = extras;
    }

    /**
     * Mobill 에서 조회할 구매내역 조건 설정 빌더.
     */
    public static class ActivationInfoBuilder {

        /**
         * 활성 여부.
         */
        @Nullable
        private Boolean activated;

        /**
         * 페이로드 파라메터.
         */
        @Nullable
        private Map<String, String> extras;

        /**
         * 실행 여부를 지정한다.
         *
         * @param activated 실행 여부
         * @return 빌더 객체
         */
        public ActivationInfoBuilder setActivated(@NonNull Boolean activated) {
            // The builder holds a boxed Boolean so that "never set" stays null and is not confused
            // with false.
            this.activated = activated;
            return this;
        }

        /**
         * 파라메터가 설정된 구매내역 조회 요청 객체를 생성한다.
         *
         * @return 구매내역 조회 요청
         */
        public ProductsQuery build() {
            // build() rejects a builder where setActivated was never called. The unboxing on the
            // next line relies on this check.
            Preconditions.checkNotNull(activated, "Activated cannot be null.");
            return new ProductsQuery(activated, extras);
        }
    }
}
