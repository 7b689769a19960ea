/*
 * Finds the purchase for one product id among those Google Play reports for a product type, and
 * runs it through processPurchase with a transaction resolved from the purchase.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Purchase;

import java.util.List;

abstract class BasePurchaseTask<T> extends PurchaseTask<T> {

    BasePurchaseTask(@NonNull GoogleIapClient iapClient, @NonNull String taskName, @Nullable IapUser user) {
        super(iapClient, taskName, user);
    }

    @Nullable
    @WorkerThread
    Purchase reprocessPurchase(@NonNull String productType, @NonNull String productId) throws IapException {
        List<com.android.billingclient.api.Purchase> purchaseList = queryPurchases(productType);
        for (com.android.billingclient.api.Purchase billingPurchase : purchaseList) {
            // The first purchase whose product id matches is the only one processed. If none
            // match, null is returned and nothing is reported.
            if (productId.equals(findProductId(billingPurchase))) {
                reportInfo("REPROCESS_PURCHASE",
                        "Reprocess purchases(productType: " + productType + ").");
                // Any IapException from processPurchase passes straight to the caller.
                return processPurchase(billingPurchase, null);
            }
        }

        return null;
    }
}
