/*
 * Reprocesses purchases that Google Play still reports, turning each one into a PurchaseResult so
 * that one failure does not stop the batch. reprocessPurchases queries one product type and runs
 * every billing purchase through the inherited processPurchase without a transaction. For "inapp"
 * it also appends the results of the legacy reprocessing task. reprocessAllPurchases does this for
 * "inapp" and then "subs" and joins the two lists.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseResult;

import java.util.ArrayList;
import java.util.List;

abstract class BaseLoginTask<T> extends PurchaseTask<T> {

    BaseLoginTask(@NonNull GoogleIapClient iapClient, @NonNull String taskName, @Nullable IapUser user) {
        super(iapClient, taskName, user);
    }

    @NonNull
    @WorkerThread
    List<PurchaseResult> reprocessPurchases(@NonNull String productType) throws IapException {
        // If the Google query fails, the exception reaches the caller. Every failure after this
        // point is caught and recorded as a result instead.
        List<com.android.billingclient.api.Purchase> purchases = queryPurchases(productType);
        // The info report is made only when there is something to reprocess, so an empty query
        // stays silent.
        if (!purchases.isEmpty()) {
            reportInfo("REPROCESS_PURCHASES",
                    "Reprocess purchases(productType: " + productType + ", "
                            + purchases.size() + " purchases)."
                    );
        }

        List<PurchaseResult> purchaseResultList = new ArrayList<>();
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            IapLogger.logDebug("GoogleIapTask", "Purchase: " + purchase);

            PurchaseResult purchaseResult;
            try {
                // Passing null makes processPurchase resolve the transaction from the purchase
                // itself.
                Purchase iapPurchase = processPurchase(purchase, null);
                purchaseResult = new PurchaseResult(Result2.success(), iapPurchase);
            } catch (IapException e) {
                IapLogger.logWarning("GoogleIapTask", "Failed to reprocess purchase: " + e);
                // A failed purchase becomes an error entry in the list. For example, three
                // purchases where the second fails give three results, and only the middle one
                // carries the exception.
                purchaseResult = new PurchaseResult(e);
            }

            purchaseResultList.add(purchaseResult);
        }

        // The legacy task runs only for "inapp". If its call throws, one error result is appended
        // in place of its whole list.
        if ("inapp".equals(productType)) {
            try {
                List<PurchaseResult> legacyPurchaseResultList = newLegacyTaskFactory().createReprocessLegacyPurchasesTask().call();
                purchaseResultList.addAll(legacyPurchaseResultList);
            } catch (IapException e) {
                IapLogger.logWarning("GoogleIapTask", "Failed to reprocess purchase: " + e);
                purchaseResultList.add(new PurchaseResult(e));
            }
        }

        return purchaseResultList;
    }

    @NonNull
    @WorkerThread
    List<PurchaseResult> reprocessAllPurchases() {
        // The order is fixed with "inapp" first, so one-time and legacy results come before
        // subscription results in the returned list.
        final String[] productTypes = new String[] { "inapp", "subs" };

        List<PurchaseResult> purchaseResultList = new ArrayList<>();
        for (String productType : productTypes) {
            try {
                // An IapException for one type is dropped and that type adds nothing. A "subs"
                // query still runs after an "inapp" failure, and this method declares no checked
                // exception.
                List<PurchaseResult> purchaseResults = reprocessPurchases(productType);
                purchaseResultList.addAll(purchaseResults);
            } catch (IapException ignore) {
            }
        }

        return purchaseResultList;
    }
}
