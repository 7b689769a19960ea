// Stand-in for the Google Play Store app's billing service, which the Play Billing client
// (com.android.billingclient.api in stubs) talks to: the product listings the host gives it and the
// purchases the user owns, in memory for the process. Every purchase flow ends as cancelled by the user,
// except one that a test's own payNextFlow() call makes pay.
package standin.playstore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public final class PlayStore {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Owned purchases by purchase token, as JSON. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean payNextFlow;
    private static int orders;

    private PlayStore() {
    }

    /** Lists a product, as its SkuDetails JSON (see SkuDetails), as a developer would in the Play Console. */
    public static synchronized void addProduct(String skuDetailsJson) {
        try {
            SkuDetails details = new SkuDetails(skuDetailsJson);
            products.put(details.getSku(), details);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a product listing: " + skuDetailsJson, e);
        }
    }

    /** Makes the next purchase flow pay, as a user who confirms the payment would. For tests only. */
    public static synchronized void payNextFlow() {
        payNextFlow = true;
    }

    /** The listings of the given type among the given product ids; unknown ids are left out. */
    public static synchronized List<SkuDetails> productDetails(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    /** Whether the user owns an unconsumed purchase of the product. */
    public static synchronized boolean owns(String sku) {
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                return true;
            }
        }
        return false;
    }

    /** Ends a purchase flow: the new purchase when the flow pays, else null (the user cancelled). */
    public static synchronized Purchase buy(String packageName, SkuDetails sku, String accountId, String profileId) {
        if (!payNextFlow || !products.containsKey(sku.getSku())) {
            return null;
        }
        payNextFlow = false;
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", String.format("GPA.0000-0000-0000-%05d", ++orders))
                    .put("packageName", packageName)
                    .put("productId", sku.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false)
                    .putOpt("obfuscatedAccountId", accountId)
                    .putOpt("obfuscatedProfileId", profileId);
            owned.put(purchase.getString("purchaseToken"), purchase);
            return toPurchase(purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's owned purchases of the products of the given type. */
    public static synchronized List<Purchase> purchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            SkuDetails details = products.get(purchase.optString("productId"));
            if (details != null && details.getType().equals(type)) {
                found.add(toPurchase(purchase));
            }
        }
        return found;
    }

    /** Uses up an owned purchase so that its product can be bought again; false when not owned. */
    public static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    /** Marks an owned purchase acknowledged; false when not owned. */
    public static synchronized boolean acknowledge(String purchaseToken) {
        // An unacknowledged purchase stays owned for good here, unlike Google Play, which refunds
        // and revokes it after three days.
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The store's signature of a purchase's JSON: Base64 of its SHA-256 digest. */
    public static String sign(String purchaseJson) {
        // A plain digest that anyone can recompute, unlike Google Play, which signs the purchase
        // JSON with the developer's RSA private key.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase toPurchase(JSONObject purchase) {
        String json = purchase.toString();
        try {
            return new Purchase(json, sign(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
