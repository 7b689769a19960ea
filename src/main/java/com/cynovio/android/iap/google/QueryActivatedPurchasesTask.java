package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.analytics.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

class QueryActivatedPurchasesTask extends BasePurchaseTask<List<Purchase>> {

    QueryActivatedPurchasesTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", user);
    }

    /**
     * Keeps the subscription purchases whose product ID matches no activated purchase, preserving
     * input order. A purchase whose product ID is null matches nothing and is kept.
     */
    @NonNull
    @VisibleForTesting
    List<com.android.billingclient.api.Purchase> excludeProcessed(@NonNull List<com.android.billingclient.api.Purchase> subsPurchases,
                                          @NonNull List<Purchase> activatedPurchases) {
        List<com.android.billingclient.api.Purchase> targetPurchases = new ArrayList<>();
        for (com.android.billingclient.api.Purchase subsPurchase : subsPurchases) {
            boolean processed = false;
            for (Purchase purchase : activatedPurchases) {
                String purchaseToken = findProductId(subsPurchase);
                if (purchase.getProductId().equals(purchaseToken)) {
                    processed = true;
                    break;
                }
            }

            if (!processed) {
                targetPurchases.add(subsPurchase);
            }
        }
        return targetPurchases;
    }

    /**
     * 활성 상태의 구매 정보를 조회한다. 미완료 구매 상품이 있을 경우 구매 정보를 복원한다.
     *
     * @return 활성 상태의 구매 리스트
     * @throws IapException Iap 에러 정보
     */
    @NonNull
    @WorkerThread
    public List<Purchase> executeActivatedPurchasesQuery() throws IapException {
        IapLogger.logDebug("GoogleIapTask", "Execute the activated purchase query task.");
        // 구매 상품 조회
        validateUserId();

        List<com.android.billingclient.api.Purchase> subsPurchases = queryPurchases("subs");

        // 활성화 구매 상품 조회
        List<Purchase> activatedPurchases = queryActivatedPurchases();

        // 활성 상태 구매 상품과 구글 서버에서 조회한 구매상품을 비교하여 미완결 상품만 추출한다.
        List<com.android.billingclient.api.Purchase> targetPurchases = excludeProcessed(subsPurchases, activatedPurchases);

        // 미완결 통지 상품에 대해서 복원 수행
        for (com.android.billingclient.api.Purchase subsPurchase : targetPurchases) {
            // Each restore failure is dropped so that one bad purchase does not stop the rest or
            // fail the query.
            try {
                processPurchase(subsPurchase, null);
            } catch (IapException ignore) {
                // 조회는 성공한 것으로 판단하고 Exception 까지는 넘기지 않는다.
            }
        }

        // 구매 복원을 수행한 경우 다시 활성 상태의 구매 정보를 조회한다.
        if (!targetPurchases.isEmpty()) {
            // The list is queried again whenever any restore was attempted, even if every attempt
            // failed.
            activatedPurchases = queryActivatedPurchases();
        }

        IapLogger.logDebug("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchases);

        // Success is reported only for a non-empty list. An empty list is returned without a
        // report.
        if (!activatedPurchases.isEmpty()) {
            PurchaseInfo.Builder builder = PurchaseInfo.builder();
            builder.setSessions(activatedPurchases);

            String message = "Activated purchases query was successful("
                    + activatedPurchases.size() + " purchases)."
                    ;
            reportSuccess("QUERY_ACTIVATED_PURCHASES", message, builder.build());
        }
        return activatedPurchases;
    }

    @Override
    @NonNull
    @WorkerThread
    public List<Purchase> call() throws IapException {
        return executeActivatedPurchasesQuery();
    }
}
