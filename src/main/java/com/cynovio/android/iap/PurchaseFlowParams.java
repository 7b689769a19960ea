/*
 * Carries the arguments for starting a purchase: a required product ID, an optional developer
 * payload and optional string extras. The builder accumulates them, and the private constructor
 * checks only the product ID before copying.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlowParams {
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Returns the map the builder created, or null when putExtra never received a non-null value.
     */
    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // Extras are not written, and a null payload is dropped by putOpt, so the smallest output
        // holds only "productId".
        return new JSONObject()
                .putOpt("productId", productId)
                .putOpt("developerPayload", developerPayload);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchaseFlowParams: " + toJsonString();
    }

    /**
     * The extras map is the builder's own, so putExtra calls after build also show up in params
     * already built from that builder.
     */
    private PurchaseFlowParams(@NonNull Builder builder) {
        Preconditions.checkNotNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        productId = builder.productId;
        developerPayload = builder.developerPayload;
        extras = builder.extras;
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String developerPayload;
        @Nullable
        private Map<String, String> extras;

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Null values are skipped rather than stored, the map is created on the first non-null
         * value, and a repeated key replaces the earlier value.
         */
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            if (value != null) {
                if (extras == null) extras = new HashMap<>();
                extras.put(key, value);
            }
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(this);
        }
    }
}
