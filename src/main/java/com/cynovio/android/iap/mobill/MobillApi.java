package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.List;

import com.cynovio.android.ServerZone;
import com.cynovio.android.util.Preconditions;

/**
 * 결제 API 입니다.
 * <p>
 * {@link #queryConsumables(OrderRequest)}: 소비되지 않은 소비형 아이템 리스트를 조회한다.<br/>
 * {@link #queryProductDetails(ProductsQuery)}: 상품 상세 정보를 조회한다.<br/>
 * {@link #queryPurchases(OrdersRequest)}: 구매 리스트를 조회한다.<br/>
 * {@link #querySubscriptions(ProductsRequest)}: 구독 정보를 조회한다.<br/>
 * {@link #reserve(PurchaseRequest)}: 결제를 예약한다.<br/>
 * {@link #getAppKey()}: 서비스 고유 앱 키를 제공한다.<br/>
 * {@link #getServiceZone()}: 서비스 존을 제공한다.<br/>
 * {@link #getStoreCode()}: 각 스토어의 고유 코드를 제공한다.<br/>
 * {@link #pay(PurchaseParams)}: 결제를 진행한다.<br/>
 * {@link #setDebugMode(boolean)}: 디버깅 모드를 설정한다.<br/>
 * {@link #updatePurchaseStatus(ConsumeRequest)}: 소비 아이템 상태를 수정한다.<br/>
 * {@link #verify(TransactionRequest)}: 결제 정보 검증 및 구매 데이터를 조회한다.<br/>
 *
 * @see MobillApiBuilder#build()
 */
public interface MobillApi {
    /**
     * 서비스 고유 앱 키를 반환합니다.
     * <p>
     * {@link MobillApiBuilder#setAppKey(String)}로 설정된 앱 키가 반환됩니다.
     *
     * @return 서비스 고유 앱 키
     */
    @NonNull String getAppKey();

    /**
     * 서비스 존을 반환합니다.
     * {@link MobillApiBuilder#setServiceZone(ServerZone)}으로 설정된 서비스 존이 반환됩니다.
     *
     * @return 서비스 존
     */
    @NonNull ServerZone getServiceZone();

    /**
     * 각 스토어의 고유 코드를 반환합니다.
     * {@link MobillApiBuilder#setStoreCode(String)}로 설정된 스토어 고유 코드가 반환됩니다.
     *
     * @return 스토어 고유 코드
     */
    @NonNull String getStoreCode();

    /**
     * 소비되지 않은 소비형 아이템 리스트를 조회합니다.
     *
     * @param orderRequest 소비되지 않은 구매 조회를 위한 요청
     * @return 구매 정보 리스트
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull List<MobillPurchase> queryConsumables(@NonNull OrderRequest orderRequest) throws MobillException;

    /**
     * 상품 상세 정보를 조회합니다.
     *
     * @param query 상품 상세 정보 조회를 위한 요청
     * @return 상품 상세 정보를 조회한 결과
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull List<MobillProduct> queryProductDetails(@NonNull ProductsQuery query) throws MobillException;

    /**
     * 구매 리스트를 조회합니다.
     *
     * @param ordersRequest 구매 조회를 위한 요청
     * @return 구매 정보 리스트
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull List<MobillPurchase> queryPurchases(@NonNull OrdersRequest ordersRequest) throws MobillException;

    /**
     * 구독 상품 정보를 조회합니다.
     *
     * @param request 구독 상품 조회를 위한 요청
     * @return 구독 상품 정보 리스트
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull List<ProductData> querySubscriptions(@NonNull ProductsRequest request) throws MobillException;

    /**
     * 구매(결제) 정보 검증 및 구매 데이터를 조회합니다.
     *
     * @param transactionRequest 결제 정보 검증을 위한 요청
     * @return 검증된 구매 정보
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     * @see #pay(PurchaseParams)
     */
    @WorkerThread
    @NonNull MobillPurchase verify(@NonNull TransactionRequest transactionRequest) throws MobillException;

    /**
     * 결제를 진행합니다.
     *
     * @param purchaseParams 실제 결제를 위한 요청
     * @return 결제의 결과
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     * @see #reserve(PurchaseRequest)
     */
    @WorkerThread
    @NonNull MobillPurchase pay(@NonNull PurchaseParams purchaseParams) throws MobillException;

    /**
     * 결제가 진행되기 전 결제를 예약합니다.
     *
     * @param purchaseRequest 결제 예약을 위한 요청
     * @return 예약 결과
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     * @see #pay(PurchaseParams)
     */
    @WorkerThread
    @NonNull PurchaseResponse reserve(@NonNull PurchaseRequest purchaseRequest) throws MobillException;

    /**
     * 소비 아이템 상태를 수정합니다.
     *
     * @param consumeRequest 구매 아이템의 상태 변경 요청
     * @throws MobillException 결제 API 에서 에러가 발생한 경우
     * @see ConsumeRequest.PurchaseStatusBuilder#build()
     */
    @WorkerThread
    void updatePurchaseStatus(@NonNull ConsumeRequest consumeRequest) throws MobillException;

    /**
     * 디버깅 모드를 설정합니다.
     *
     * @param debug 디버깅 모드의 활성화 여부
     */
    void setDebugMode(boolean debug);

    /**
     * 결제 API 를 생성하기 위해 사용되는 Builder입니다.
     * <p>
     * {@link #setAppKey(String)}: 서비스 고유의 앱 키입니다.<br/>
     * {@link #setPackageName(String)}: 안드로이드의 패키지 이름입니다.<br/>
     * {@link #setStoreCode(String)}: 스토어의 고유 코드입니다.<br/>
     * {@link #setServiceZone(ServerZone)}: 서비스 존(zone) 입니다.<br/>
     *
     * @see #build()
     */
    class MobillApiBuilder {
        /**
         * These three strings start null and must all be set before build(). Only the service zone
         * has a default.
         */
        private String appKey;
        private String packageName;
        private String storeCode;
        /**
         * The default lets callers skip setServiceZone. Passing null explicitly is caught only at
         * build().
         */
        private @NonNull
        ServerZone serviceZone = ServerZone.DEFAULT;

        /**
         * {@link MobillApi}를 생성합니다.
         *
         * @return {@link MobillApi}
         */
        public MobillApi build() {
            // Checked in this order, so the exception reports the first missing value among app
            // key, store code and package name.
            Preconditions.checkArgument(appKey, "App key cannot be null or empty.");
            Preconditions.checkArgument(storeCode, "Store code cannot be null or empty.");
            Preconditions.checkArgument(packageName, "Package name cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");
            // The argument order is appKey, storeCode, packageName, which differs from the setter
            // order. Each call returns a new client. The builder keeps its values and can be
            // changed and reused afterwards.
            return new MobillClient(appKey, storeCode, packageName, serviceZone);
        }

        /**
         * 서비스 고유 앱 키를 설정합니다.
         *
         * @param appKey 서비스 고유 앱 키
         * @return {@link MobillApiBuilder}
         */
        public MobillApiBuilder setAppKey(@NonNull String appKey) {
            // Setters store values unchecked. All validation happens in build().
            this.appKey = appKey;
            return this;
        }

        /**
         * 안드로이드의 패키지 이름을 설정합니다.
         *
         * @param packageName 패키지 명
         * @return {@link MobillApiBuilder}
         */
        public MobillApiBuilder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * 서비스 존(zone)을 설정합니다.
         *
         * @param serviceZone {@link ServerZone}
         * @return {@link MobillApiBuilder}
         */
        public MobillApiBuilder setServiceZone(@NonNull ServerZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 스토어에서 사용하는 고유 코드를 설정합니다.
         *
         * @param storeCode 스토어의 코드
         * @return {@link MobillApiBuilder}
         */
        public MobillApiBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }
    }
}
