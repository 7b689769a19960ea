/*
 * Wraps one product object from the product-details response and reads its fields by key. Getters
 * return null when a key is missing or JSON null. equals and hashCode compare the JSON text
 * serialized at construction, so two products match only when that text is identical, key order
 * included. getExtras converts the whole object to a map and strips the known keys, leaving any
 * other fields the server sent.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.util.JsonMapper;

public class MobillProduct {
    /**
     * Keys already exposed through getters or isInUse; getExtras removes them so only additional
     * fields remain.
     */
    private static final String[] EXCLUDED_KEYS = {"productId", "productSeq", "productType", "productName", "usingStatus"};

    /**
     * Serialized once in the constructor; equals, hashCode and toString all use this text, not the
     * live object.
     */
    private final @NonNull String json;
    private final @NonNull JSONObject jsonObject;

    MobillProduct(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    public @Nullable Map<String, Object> getExtras() {
        Map<String, Object> extras;
        try {
            // If the object cannot be converted, getExtras returns null instead of throwing.
            extras = new JsonMapper(jsonObject).asMap();
        } catch (JSONException e) {
            return null;
        }
        for (String key : EXCLUDED_KEYS) {
            extras.remove(key);
        }
        // An object holding only excluded keys yields null, not an empty map.
        return extras.isEmpty() ? null : extras;
    }

    public @Nullable String getProductId() {
        // isNull is true for both a missing key and JSON null, so both give null. Without the
        // guard, optString would return the text "null" for a JSON null. A numeric value such as
        // 123 comes back as "123".
        return !jsonObject.isNull("productId") ? jsonObject.optString("productId", null) : null;
    }

    public @Nullable String getProductSeq() {
        return !jsonObject.isNull("productSeq") ? jsonObject.optString("productSeq", null) : null;
    }

    public @Nullable String getProductName() {
        return !jsonObject.isNull("productName") ? jsonObject.optString("productName", null) : null;
    }

    public @Nullable String getProductType() {
        return !jsonObject.isNull("productType") ? jsonObject.optString("productType", null) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || MobillProduct.class != o.getClass()) {
            return false;
        }

        MobillProduct that = (MobillProduct) o;
        return TextUtils.equals(json, that.json);
    }

    public boolean isInUse() {
        // Compared case-insensitively, so "use" or "Use" also count as in use; a missing or null
        // status gives false.
        String usingStatus = !jsonObject.isNull("usingStatus") ? jsonObject.optString("usingStatus", null) : null;
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public @NonNull String toString() {
        return "MobillProductDetails: " + json;
    }
}
