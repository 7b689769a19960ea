// Stand-in for Google Play Billing's client library (com.android.billingclient:billing), in the shapes the SDK
// calls; see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON (orderId, packageName, productId, purchaseTime,
 * purchaseState, purchaseToken, acknowledged, obfuscatedAccountId, obfuscatedProfileId, and
 * developerPayload for older purchases) and the store's signature of that JSON.
 */
public final class Purchase {
    /** The values of getPurchaseState. */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** Null when the purchase flow set neither id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        // Reads only productId, not the library's productIds array too.
        if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public int getPurchaseState() {
        // Gives the raw JSON value; the library reports raw 4 as PENDING, anything else as
        // PURCHASED.
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
