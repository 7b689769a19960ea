/*
 * Wraps the product-details response object: the app id, the app's using status, and the
 * productList array. getProductList turns that array into MobillProduct instances in array order.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryProductDetailsResult {

    private final @NonNull String json;
    private final @NonNull JSONObject jsonObject;

    QueryProductDetailsResult(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Nullable String getAppId() {
        return !jsonObject.isNull("appId") ? jsonObject.optString("appId", null) : null;
    }

    boolean isInUse() {
        // Compared case-insensitively, so "use" counts as in use; a missing or JSON-null
        // appUsingStatus gives false.
        String status = !jsonObject.isNull("appUsingStatus") ? jsonObject.optString("appUsingStatus", null) : null;
        return status != null && status.equalsIgnoreCase("USE");
    }

    @NonNull List<MobillProduct> getProductList() throws JSONException {
        // getJSONArray throws JSONException when productList is missing or not an array, so
        // callers see an exception rather than an empty list.
        JSONArray productArray = jsonObject.getJSONArray("productList");
        List<MobillProduct> products = new ArrayList<>();
        for (int i = 0; i < productArray.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw, aborting the whole
            // list rather than skipping that entry.
            JSONObject jsonObject = productArray.getJSONObject(i);
            if (jsonObject != null) {
                MobillProduct product = new MobillProduct(jsonObject);
                products.add(product);
            }
        }
        return products;
    }

    @Override
    public @NonNull String toString() {
        return "QueryProductDetailsResult: " + json;
    }
}
