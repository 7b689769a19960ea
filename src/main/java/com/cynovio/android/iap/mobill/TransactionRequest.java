package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

/**
 * 구입 확인 검증 요청.
 */
public class TransactionRequest {

    /**
     * 인스턴스를 생성한다.
     *
     * @return 인스턴스
     */
    public static PaymentInfoBuilder builder() {
        // Each call returns a fresh builder.
        return new PaymentInfoBuilder();
    }

    /**
     * 추가 파라메터
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * 추가 요청 파라메터.
     */
    @Nullable
    private final Map<String, String> extraParams;

    /**
     * 상품 아이디.
     */
    @NonNull
    private final String productId;

    /**
     * 구매내역 번호.
     */
    @NonNull
    private final String paymentSeq;

    /**
     * 구매내역 데이터.
     */
    @NonNull
    private final String purchaseData;

    /**
     * 개발자 페이로드.
     */
    @Nullable
    private final String developerPayload;

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @Nullable
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    @Nullable
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 구매에 필요한 데이터를 반환한다.
     *
     * @return 구매 데이터
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 생성자. 결제 검증 요청을 생성한다.
     *
     * @param paymentSeq       구매내역 번호
     * @param purchaseData     구매 데이터
     * @param productId        상품 아이디
     * @param developerPayload 개발자 페이로드
     * @param extras           추가 파라메터
     * @param extraParams      추가 요청 파라메터
     */
    private TransactionRequest(@NonNull String productId, @NonNull String paymentSeq, @NonNull String purchaseData, @Nullable String developerPayload, @Nullable Map<String, String> extras, @Nullable Map<String, String> extraParams) {
        // productId, paymentSeq and purchaseData are all Strings, so the compiler does not catch a
        // swapped argument. build() must pass them in this order.
        this.productId = productId;
        this.paymentSeq = paymentSeq;
        this.purchaseData = purchaseData;
        this.developerPayload = developerPayload;
        this.extras = extras;
        this.extraParams = extraParams;
    }

    /**
     * Mobill 결제 검증 요청의 결제 정보 빌더.
     */
    public static class PaymentInfoBuilder {

        /**
         * 상품 아이디.
         */
        @Nullable
        private String productId;

        /**
         * 결제 번호.
         */
        @Nullable
        private String paymentSeq;

        /**
         * 개발자 페이로드.
         */
        @Nullable
        private String developerPayload;

        /**
         * 구매에 필요한 데이터
         */
        @Nullable
        private String purchaseData;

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
         * 결제 번호를 설정한다.
         *
         * @param paymentSeq 결제 번호
         * @return 빌더 객체
         */
        public PaymentInfoBuilder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * 상품 아이디를 설정한다.
         *
         * @param productId 상품 아이디.
         * @return 빌더 객체
         */
        public PaymentInfoBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 구매에 필요한 데이터를 설정한다.
         *
         * @param purchaseData 구매 데이터
         * @return 빌더 객체
         */
        public PaymentInfoBuilder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * 개발자 페이로드를 설정한다.
         *
         * @param developerPayload 개발자 페이로드
         * @return 빌더 객체
         */
        public PaymentInfoBuilder setDeveloperPayload(@Nullable String developerPayload) {
            // Optional: build() does not check it.
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * 파라메터가 설정된 구입 확인 검증 요청 객체를 생성한다.
         *
         * @return 구입 확인 검증 요청
         */
        public TransactionRequest build() {
            // The three required values are checked in this order. The first failure stops the
            // build.
            Preconditions.checkArgument(productId, "Product ID cannot be null.");
            Preconditions.checkArgument(paymentSeq, "Payment sequence cannot be null.");
            Preconditions.checkArgument(purchaseData, "Purchase data cannot be null.");
            // This is a positional call. It must match the constructor order of productId,
            // paymentSeq, purchaseData.
            return new TransactionRequest(productId, paymentSeq, purchaseData, developerPayload, extras, extraParams);
        }
    }
}
