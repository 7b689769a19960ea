// Stand-in for Google Play Billing's client library (com.android.billingclient:billing), in the shapes the SDK
// calls; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
