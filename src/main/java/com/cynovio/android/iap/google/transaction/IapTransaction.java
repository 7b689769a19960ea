package com.cynovio.android.iap.google.transaction;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates an IAP transaction.
 */
public abstract class IapTransaction {
    @NonNull
    private final String productId;

    /**
     * The product ID is not checked here. Subclass builders reject an empty one before calling
     * this.
     */
    IapTransaction(@NonNull String productId) {
        this.productId = productId;
    }

    /**
     * Subclasses extend this object with their own keys. Overrides must call super so the shared
     * keys stay in the output.
     */
    @CallSuper
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productType", getProductType())
                .putOpt("productId", productId)
                .putOpt("obfuscatedAccountId", getObfuscatedAccountId());
    }

    /**
     * Returns an ID of a product of the transaction.
     *
     * @return A product ID of the transaction.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns a JSON string of the transaction.
     *
     * @return A JSON string representation of the transaction. Returns {@code null} if any error occurs.
     */
    @Nullable
    public String toJsonString() {
        try {
            // The output is indented by two spaces per level for readability. A JSONException
            // turns into a null return instead of being thrown.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a product type of the transaction.
     *
     * @return A product type of the transaction.
     */
    @NonNull
    public abstract String getProductType();

    /**
     * Returns an obfuscated account ID for a transaction.
     *
     * @return An obfuscated account ID for a transaction.
     */
    @NonNull
    public abstract String getObfuscatedAccountId();
}
