/*
 * Handles the result of a Google Play purchase update. A failed result, or a success with a null
 * list, becomes a single error entry. Otherwise each updated purchase goes through processPurchase
 * with the transaction it carries. Failures are kept only when that transaction is present.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.google.transaction.IapTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles purchase updates from Google. Each purchase verified for the current user is returned
 * with the success result.
 */
class UpdatePurchasesTask extends PurchaseTask<List<PurchaseResult>> {

    /**
     * The billing result delivered with the update; a failure skips all purchase processing.
     */
    @NonNull
    private final Result2 result;

    /**
     * Each entry pairs a billing purchase with a transaction that may be null.
     */
    @Nullable
    private final List<GoogleIapClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchasesTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user, @NonNull Result2 result,
                        @Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        super(iapClient, "UPDATE_PURCHASES", user);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * 결제 업데이트 핸들러를 호출합니다.
     *
     * @return 구매 결과
     * @throws IapException Iap 에러 정보
     */
    @NonNull
    @WorkerThread
    public List<PurchaseResult> updatePurchases() throws IapException {
        IapLogger.logDebug("GoogleIapTask", "Execute the purchases updating task."
                + "\nresultCode: " + result.getCode()
                + "\nresultMessage: " + result.getMessage()
                + "\nupdatedPurchases: " + updatedPurchases);
        List<PurchaseResult> purchaseResults = new ArrayList<>();

        String message = "Update purchase(code: " + result.getCode()
                + ", message: " + result.getMessage() + ", "
                + ((updatedPurchases != null) ? updatedPurchases.size() : 0) + " purchases)."
                ;
        // On failure the result itself is wrapped, so callers get exactly one failed entry
        // carrying the update's code and message.
        if (result.isFailure()) {
            reportWarning("UPDATE_PURCHASES", message, IapExceptions.create(result));
            purchaseResults.add(new PurchaseResult(result));
            return purchaseResults;
        }

        // A successful result with a null list becomes updatePurchasesNull. An empty list
        // passes on and yields an empty result.
        if (updatedPurchases == null) {
            IapException exception = IapExceptions.updatePurchasesNull;
            reportWarning("UPDATE_PURCHASES", message, exception);

            purchaseResults.add(new PurchaseResult(exception));
            return purchaseResults;
        }

        // Reached only for a success result with a non-null list, which may still be empty.
        reportInfo("UPDATE_PURCHASES", message);

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLogger.logDebug("GoogleIapTask", "Updated purchase: " + updatedPurchase);
            com.android.billingclient.api.Purchase billingPurchase = updatedPurchase.getPurchase();
            IapTransaction transaction = updatedPurchase.getTransaction();

            PurchaseResult purchaseResult;
            try {
                // A non-null transaction skips resolution inside processPurchase, while a null one
                // makes it rebuild the transaction from the purchase.
                Purchase purchase = processPurchase(billingPurchase, transaction);
                // The user check comes after processPurchase has succeeded. A purchase of another
                // user has therefore already been acknowledged, verified and, if consumable,
                // consumed before it is left out of the results.
                if (!purchase.getUserId().equals(requireUserId())) {
                    // 다른 사용자의 구매 정보는 로컬에서 처리하지 않음
                    continue;
                }
                purchaseResult = new PurchaseResult(IapResults.success, purchase);
            } catch (IapException e) {
                IapLogger.logWarning("GoogleIapTask", "Failed to purchase: " + e);
                // For example, if two purchases fail and only the first carries a transaction, the
                // result list holds one error entry.
                if (transaction != null) {
                    purchaseResult = new PurchaseResult(e);
                } else {
                    // Skip the failure when the purchase has no transaction.
                    continue;
                }
            }
            purchaseResults.add(purchaseResult);
        }

        IapLogger.logDebug("GoogleIapTask", "Purchases updating task finished: " + purchaseResults);

        // The list can be shorter than updatedPurchases because of skipped entries, and it can be
        // empty.
        return purchaseResults;
    }

    @Override
    @NonNull
    @WorkerThread
    public List<PurchaseResult> call() throws IapException {
        return updatePurchases();
    }
}
