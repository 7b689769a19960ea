package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

/**
 * 구입 예약 정보 모델
 */
public class PurchaseRequest {

    /**
     * 인스턴스를 생성한다.
     *
     * @return 인스턴스
     */
    @NonNull
    public static ProductDetailsBuilder builder() {
        // Only entry point, since the builder constructor is private.
        return new ProductDetailsBuilder();
    }

    /**
     * 상품 아이디.
     */
    @NonNull
    private final String productId;

    /**
     * 상품 유형.
     */
    @NonNull
    private final String productType;

    /**
     * 가격.
     */
    @NonNull
    private final Float price;

    /**
     * 통화 코드.
     */
    @NonNull
    private final String currencyCode;

    /**
     * 사용자 아이디.
     */
    @NonNull
    private final String userId;
    /**
     * 국가 코드.
     */
    @NonNull
    private final String countryCode;

    /**
     * 추가 페이로드.
     */
    @Nullable
    private final String extraPayload;

    /**
     * 추가 파라메터.
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * 추가 요청 파라메터.
     */
    @Nullable
    private final Map<String, String> extraParams;

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public String getExtraPayload() {
        return extraPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @Nullable
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public float getPrice() {
        // Unboxes the Float. It cannot be null because build() checks price.
        return price;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 생성자. 결제 예약 요청을 생성한다.
     *
     * @param productId     상품 아이디
     * @param productType   상품 유형
     * @param price         가격
     * @param currencyCode  통화 코드
     * @param userId        사용자 아이디
     * @param countryCode   국가 코드
     * @param extraPayload  기타 페이로드
     * @param extras        추가 파라메터
     * @param extraParams   추가 요청 파라메터
     */
    private PurchaseRequest(@NonNull String productId, @NonNull String productType, @NonNull Float price, @NonNull String currencyCode, @NonNull String userId, @NonNull String countryCode, @Nullable String extraPayload, @Nullable Map<String, String> extras, @Nullable Map<String, String> extraParams) {
        // Map arguments are stored by reference, so later changes by the caller show through this
        // request.
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.currencyCode = currencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.extraPayload = extraPayload;
        this.extras = extras;
        this.extraParams = extraParams;
    }

    /**
     * Mobill 결제 예약 요청의 상품 정보 빌더.
     */
    public static class ProductDetailsBuilder {

        /**
         * 상품 아이디.
         */
        @Nullable
        private String productId;

        /**
         * 상품 유형.
         */
        @Nullable
        private String productType;

        /**
         * 상품 가격.
         */
        @Nullable
        private Float price;

        /**
         * 통화 코드.
         */
        @Nullable
        private String currencyCode;
        /**
         * 사용자 아이디.
         */
        @Nullable
        private String userId;

        /**
         * 국가 코드
         */
        @Nullable
        private String countryCode;

        /**
         * 추가 Payload.
         */
        @Nullable
        private String extraPayload;

        /**
         * 부가 정보를 담는 추가 파라메터
         */
        @Nullable
        private Map<String, String> extras;

        /**
         * 추가 요청 파라메터.
         */
        @Nullable
        private Map<String, String> extraParams;

        /**
         * Private, so builder() is the only way to get an instance.
         */
        private ProductDetailsBuilder() {
        }

        /**
         * 국가 코드를 설정한다.
         *
         * @param countryCode 국가 코드
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * 추가 페이로드를 설정한다.
         *
         * @param extraPayload 추가 페이로드
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setExtraPayload(@Nullable String extraPayload) {
            // Optional: build() does not check it.
            this.extraPayload = extraPayload;
            return this;
        }

        /**
         * 부가 정보를 담을 추가 파라메터를 설정한다.
         *
         * @param extras 추가 파라메터
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setExtras(@Nullable Map<String, String> extras) {
            // The map is kept by reference, not copied.
            this.extras = extras;
            return this;
        }

        /**
         * 결제에 사용할 상품 가격을 설정한다.
         *
         * @param price 가격
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setPrice(float price) {
            // The value is autoboxed. build() checks only that price was set, not its range, so 0
            // or a negative value is accepted.
            this.price = price;
            return this;
        }

        /**
         * 통화 코드를 설정한다.
         *
         * @param currencyCode 통화 코드
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        /**
         * 상품 아이디를 설정한다.
         *
         * @param productId 상품 아이디
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 상품 유형을 설정한다.
         *
         * @param productType 상품 유형.
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 사용자 아이디를 설정한다.
         *
         * @param userId 사용자 아이디
         * @return 빌더 객체
         */
        public ProductDetailsBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 결제 예약 요청 객체를 생성한다.
         *
         * @return 결제 예약 요청 객체
         */
        public PurchaseRequest build() {
            // The checks run in this order, and the first one that fails stops the build.
            Preconditions.checkArgument(productId, "ProductId cannot be null or empty.");
            Preconditions.checkArgument(productType, "ProductType cannot be null or empty.");
            // price is a Float and not a string, so only a null check applies.
            Preconditions.checkNotNull(price, "Price cannot be null.");
            Preconditions.checkArgument(currencyCode, "Price currency code cannot be null or empty.");
            Preconditions.checkArgument(userId, "User ID cannot be null or empty.");
            Preconditions.checkArgument(countryCode, "Country code cannot be null or empty.");
            // Several adjacent parameters are Strings, so a swapped argument still compiles. Keep
            // this order in step with the constructor.
            return new PurchaseRequest(productId, productType, price, currencyCode, userId, countryCode, extraPayload, extras, extraParams);
        }
    }
}
