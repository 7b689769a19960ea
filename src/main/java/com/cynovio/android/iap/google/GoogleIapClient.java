/*
 * Declares the blocking billing operations of a store client: SkuDetails lookup, reading purchases
 * by type, converting a billing Purchase into the library's Purchase, launching the purchase
 * screen, and consuming or acknowledging. Every @WorkerThread method reports failure as
 * IapException and belongs off the main thread. GoogleStoreClientBuilder validates its settings
 * and creates a GoogleIapStore.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.google.transaction.IapTransaction;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.util.Preconditions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface GoogleIapClient extends IapService {

    /**
     * Both lookups return non-null results and report failure by throwing IapException.
     */
    @NonNull
    @WorkerThread
    SkuDetails queryProductDetails(@NonNull String productType, @NonNull String productId) throws IapException;

    @NonNull
    @WorkerThread
    List<SkuDetails> queryProductDetailsByIds(@NonNull String productType, @NonNull List<String> productIds) throws IapException;

    /**
     * {@code productType} 타입의 사용자 구매 상품 정보를 조회합니다.
     *
     * @param productType 구매 내역을 조회할 상품 타입
     * @return 구매 내역을 조회한 상품의 목록
     * @throws IapException 구매 내역 조회에 대한 요청을 실패할 경우
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryPurchasesByType(@NonNull String productType) throws IapException;

    /**
     * The reserved conversion ties the purchase to a paymentSequence, the identifier
     * ReservedPurchasePayload also carries, while the unreserved form below takes price, currency
     * and userId instead.
     */
    @NonNull
    @WorkerThread
    com.cynovio.android.iap.Purchase createReservedPurchase(@NonNull Purchase purchase, @NonNull String productId, @NonNull String paymentSequence) throws IapException;

    @NonNull
    @WorkerThread
    com.cynovio.android.iap.Purchase createUnreservedPurchase(@NonNull Purchase purchase, @NonNull String productId, float price, @NonNull String priceCurrencyCode, @NonNull String userId) throws IapException;

    /**
     * Takes SkuDetails from the lookups above and a ReservedTransaction; it returns nothing, so
     * the purchase outcome is not reported by this call.
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails details, @NonNull ReservedTransaction transaction) throws IapException;

    /**
     * 구글 스토어에서 구매한 상품을 소비 처리합니다.
     *
     * @param purchase 구매하기 API를 통해 얻어온 {@link Purchase} 객체
     * @throws IapException 소비 처리를 할 수 없는 경우
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * 구글 스토어에서 구매한 상품을 승인 처리합니다.
     *
     * @param purchase 구매하기 API를 통해 얻어온 {@link Purchase} 객체
     * @throws IapException 승인하기 API 호출을 실패한 경우
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException;

    String getAppKey();

    String getBillingLibraryVersion();

    /**
     * Its constructor and setters are package-private, so only this package can build a client.
     */
    final class GoogleStoreClientBuilder {

        @NonNull
        private final Context context;

        @Nullable
        private ServerZone serviceZone;

        @Nullable
        private GoogleUpdatedPurchaseListener purchaseUpdatedListener;

        @Nullable
        private String appKey;

        GoogleStoreClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Unlike GoogleIapServiceBuilder, no default zone is set here, so setServiceZone must be
         * called before build().
         */
        GoogleStoreClientBuilder setServiceZone(@Nullable ServerZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        GoogleStoreClientBuilder setPurchaseUpdatedListener(@Nullable GoogleUpdatedPurchaseListener purchaseUpdatedListener) {
            this.purchaseUpdatedListener = purchaseUpdatedListener;
            return this;
        }

        GoogleStoreClientBuilder setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Setters accept null, so this is where a missing appKey, serviceZone or listener is
         * rejected, in that order.
         */
        GoogleIapClient build() {
            Preconditions.checkArgument(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");
            Preconditions.checkNotNull(purchaseUpdatedListener, "Purchase updated listener cannot be null.");

            return new GoogleIapStore(context, appKey, serviceZone, purchaseUpdatedListener);
        }
    }

    /**
     * Reports a Result2 with a nullable list of UpdatedPurchase; read result2 before touching the
     * list.
     */
    interface GoogleUpdatedPurchaseListener {
        void onPurchasesUpdated(@NonNull Result2 result2, @Nullable List<UpdatedPurchase> updatedPurchases);
    }

    /**
     * 구글 결제창에서 업데이트된 구매 객체와 그에 대한 {@link IapTransaction} 객체를 포함합니다.
     */
    final class UpdatedPurchase {
        @NonNull
        private final Purchase purchase;

        /**
         * Nullable, so a purchase can be delivered without any transaction attached.
         */
        @Nullable
        private final IapTransaction transaction;

        UpdatedPurchase(@NonNull Purchase billingPurchase, @Nullable IapTransaction transaction) {
            this.purchase = billingPurchase;
            this.transaction = transaction;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        @Nullable
        public IapTransaction getTransaction() {
            return transaction;
        }

        @NonNull
        JSONObject toJsonObject() throws JSONException {
            // putOpt drops a null transaction, so the JSON then holds only the "Purchase" key.
            return new JSONObject()
                    .putOpt("Transaction", transaction)
                    .putOpt("Purchase", purchase);
        }

        @Nullable
        String toJsonString() {
            // Returns null after printing the trace, so toString can show "UpdatedPurchase: null".
            try {
                return toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase: " + toJsonString();
        }
    }
}
