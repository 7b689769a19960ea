/*
 * Returns the current user's consumable purchases. Before querying, it uses reprocessPurchases to
 * push in-app purchases still held by Google Play, plus legacy records, through processPurchase.
 * Success is reported with the list attached as sessions, but only when the list is non-empty.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.analytics.PurchaseInfo;

import java.util.List;

class QueryConsumablePurchasesTask extends BaseLoginTask<List<Purchase>> {

    QueryConsumablePurchasesTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", user);
    }

    /**
     * 사용자의 인증된 소모성 구매 목록을 반환합니다.
     *
     * @return 활성상태의 소모성 구매 목록
     * @throws IapException Iap 에러 정보
     */
    @NonNull
    @WorkerThread
    public List<Purchase> executeConsumablePurchasesQuery() throws IapException {
        IapLogger.logDebug("GoogleIapTask", "Execute the consumable purchases query task.");
        // If validateUserId throws, no purchase is queried or processed.
        validateUserId();

        // Per-purchase failures are folded into results inside reprocessPurchases. Only a failed
        // Google query escapes and aborts this task, before queryConsumablePurchases runs.
        reprocessPurchases("inapp");

        List<Purchase> consumablePurchases = queryConsumablePurchases();

        IapLogger.logDebug("GoogleIapTask", "Consumable purchases query was successful: " + consumablePurchases);

        // An empty list is returned without any report.
        if (!consumablePurchases.isEmpty()) {
            PurchaseInfo.Builder builder = PurchaseInfo.builder();
            builder.setSessions(consumablePurchases);

            String message = "Consumable purchases query was successful("
                    + consumablePurchases.size() + " purchases)."
                    ;
            reportSuccess("QUERY_CONSUMABLE_PURCHASES", message, builder.build());
        }

        return consumablePurchases;
    }

    @Override
    @NonNull
    @WorkerThread
    public List<Purchase> call() throws IapException {
        return executeConsumablePurchasesQuery();
    }
}
