package com.cynovio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

/**
 * IAP 서비스 인터페이스
 */
public interface BaseService {

    /**
     * IAP 서비스를 초기화합니다.
     *
     * @param callback 초기화 결과를 콜백받을 메서드
     */
    @UiThread
    void startSetup(@NonNull SetupListener callback);

    /**
     * IAP 서비스를 종료합니다. 서비스를 더 이상 사용하지 않는 경우 호출하면 됩니다.
     */
    @UiThread
    void dispose();

    /**
     * 사용자를 식별하는 {@code userID} 또는 유사 식별 값을 설정합니다.
     *
     * @param userId 사용자를 식별하는 {@code userID} 또는 유사 식별 값
     */
    void setUserId(@Nullable String userId);

    /**
     * 사용자가 현재 가지고 있는 구독 상품의 상세 정보를 가져옵니다.
     *
     * @param activity         구독 상태를 확인하는 Activity
     * @param includeSuspended 일시정지 상태의 구독 상품도 포함할지 결정하는 플래그입니다. true일 경우 일시정지 상태의 구독 상품도 포함, false일 경우 제외
     * @param callback         구독 상태 결과를 콜백받을 메서드입니다.
     */
    void querySubscriptions(@NonNull Activity activity, boolean includeSuspended, @NonNull SubscriptionsListener callback);

    /**
     * 구매 내역 정보를 요청합니다.
     *
     * @param activity 구매 내역을 확인하는 Activity
     * @param callback 구매 내역 결과를 콜백받을 메서드
     */
    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsListener callback);

    /**
     * 구독 상품 구매 예약을 진행합니다.
     *
     * @param activity 구독 상품 구매 예약을 진행하는 Activity
     * @param params   구독 상품 구매 예약에 필요한 상품의 정보와 옵션을 담는 객체
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull PurchaseFlowParams params);

    /**
     * 구독 상품을 결제합니다.
     *
     * @param activity 구독 상품을 결제를 진행하는 Activity
     * @param callback 구독 상품 결제 이후 결과를 콜백받을 메서드
     */
    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesListener callback);

    /**
     * 상품을 결제합니다.
     *
     * @param activity 상품 결제를 진행하는 Activity
     * @param callback 상품 결제 이후 결과를 콜백받을 메서드
     */
    void queryConsumables(@NonNull Activity activity, @NonNull PurchasesListener callback);

    /**
     * 상품을 결제하는 과정 중 결제 결과를 콜백 받을 메서드를 설정합니다.
     */
    interface PurchasesUpdatedListener {

        /**
         * 상품을 구매한 이후 구매 결과를 콜백 받을 메서드입니다.
         *
         * @param purchaseResults 각 구매에 대한 결과가 담겨있는 {@link PurchaseResult} 리스트
         */
        void onPurchasesUpdated(@NonNull List<PurchaseResult> purchaseResults);
    }

    /**
     * 일회성, 소모품의 구독 상품에 대한 결과를 콜백받을 메서드를 설정합니다.
     */
    interface PurchasesListener {

        /**
         * 일회성, 소모품 구독 상품 결제 결과를 콜백받을 메서드입니다.
         *
         * @param result        구독 상품의 구매 요청 결과가 저장되어있습니다.
         * @param purchaseInfos 구매한 구독 상품에 대한 정보. 구매하지 못한 경우 null
         */
        void onPurchases(@NonNull Result2 result, @Nullable List<Purchase> purchaseInfos);
    }

    /**
     * 구독 상품의 상태에 대한 결과를 콜백받는 메서드를 설정합니다.
     */
    interface SubscriptionsListener {

        /**
         * 구독 상품의 상태에 대한 결과를 콜백받을 메서드입니다.
         *
         * @param result           구독 상태 조회의 결과 담겨 있습니다.
         * @param subscriptionInfo 구독중인 상품의 정보.<br>
         *                         구독 상태 조회에 실패한 경우 또는 구독한 이력이 없는 경우에는 null
         */
        void onSubscriptions(@NonNull Result2 result, @Nullable List<ProductDetail> subscriptionInfo);
    }

    /**
     * Receives the result of queryProductDetails. Both lists are nullable, so read result first and
     * check each list for null before use. productDetailsList holds ProductDetails, a separate
     * type from the ProductDetail that querySubscriptions returns, so the two cannot be swapped
     * when filling this callback.
     */
    interface ProductDetailsListener {

        /**
         * 구매 내역에 대한 결과를 콜백받을 메서드입니다.
         *
         * @param result 구매 내역 조회에 대한 결과가 저장되어있습니다.
         * @param productDetailsList 조회된 상품 정보 목록입니다.
         * @param inAppPurchaseList 사용자가 구매한 인앱 상품에 대한 구매 내역입니다.
         */
        void onProductDetails(@NonNull Result2 result, @Nullable List<ProductDetails> productDetailsList, @Nullable List<IapProduct> inAppPurchaseList);
    }

    /**
     * 결과에 대한 콜백을 받을 메서드를 설정합니다.
     */
    interface SetupListener {

        /**
         * 결과를 콜백받을 메서드입니다
         *
         * @param result 결과가 담겨있습니다.
         */
        void onSetupFinished(@NonNull Result2 result);
    }
}
