package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a reserved transaction of an in-app product or subscription.
 */
public class ReservedTransaction extends IapTransaction {
    /**
     * This is the source of the product type, payment sequence, order ID and payload matching.
     * This class only adds the product ID and account ID.
     */
    @NonNull
    private final IapProfile purchase;

    @NonNull
    private final String obfuscatedAccountId;

    /**
     * Returns a transaction builder.
     *
     * @param purchase The purchase of an in-app product or subscription.
     * @return The transaction builder.
     */
    @NonNull
    static ReservedTransactionBuilder builder(@NonNull IapProfile purchase) {
        return new ReservedTransactionBuilder(purchase);
    }

    @NonNull
    @Override
    public String getProductType() {
        return purchase.getProductType();
    }

    @NonNull
    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt skips a null value, so a purchase without a payment sequence leaves the
        // "paymentSeq" key out of the JSON.
        return super.toJson()
                .putOpt("paymentSeq", purchase.getSequence());
    }

    /**
     * Returns whether the transaction has a matched payload.
     *
     * @param checkDeveloperPayload The developer-specified string Iap returns when completing
     *                              a reserved transaction or restoring a transaction history list.
     * @return {@code true} if the transaction has a matched payload; {@code false} otherwise.
     */
    public boolean matchesPayload(@Nullable String checkDeveloperPayload) {
        // Matching is left entirely to the purchase, including how a null payload is treated.
        return purchase.matchesEncoded(checkDeveloperPayload);
    }

    /**
     * Returns the string Iap uses to identify a request for a purchase.
     *
     * @return The string Iap uses to identify a purchase request.
     */
    public String getPaymentSeq() {
        return purchase.getSequence();
    }

    /**
     * Returns the order ID for a transaction.
     *
     * @return The order ID for a transaction.
     */
    @NonNull
    public String getOrderId() {
        return purchase.getEncodedProfile();
    }

    @NonNull
    @Override
    public String toString() {
        // If serialization fails, toJsonString returns null and this prints "null" after the
        // prefix.
        return "IapReservedTransaction: " + toJsonString();
    }

    /**
     * The constructor is private, so instances come only from the builder, which rejects an empty
     * product ID or account ID.
     */
    private ReservedTransaction(@NonNull IapProfile purchase,
                                @NonNull String productId,
                                @NonNull String obfuscatedAccountId) {
        super(productId);
        this.purchase = purchase;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /**
     * This class is used to create a {@link ReservedTransaction} object.
     */
    public static class ReservedTransactionBuilder {
        @NonNull
        private final IapProfile purchase;
        @Nullable
        private String productId;
        @Nullable
        private String obfuscatedAccountId;

        /**
         * Sets a product ID.
         *
         * @param productId The product ID.
         * @return The same {@link ReservedTransactionBuilder} object for chaining.
         */
        public ReservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Builds a {@link ReservedTransaction} object.
         *
         * @return A {@link ReservedTransaction} object.
         */
        public ReservedTransaction build() {
            // Both IDs are checked only here, at build time, so the setters accept null and
            // build() is where a missing value fails.
            Preconditions.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            Preconditions.checkNotEmpty(obfuscatedAccountId, "Obfuscated account ID cannot be null or empty.");
            return new ReservedTransaction(purchase, productId, obfuscatedAccountId);
        }

        /**
         * Sets an obfuscated account ID.
         *
         * @param obfuscatedAccountId The obfuscated account ID.
         * @return The same {@link ReservedTransactionBuilder} object for chaining.
         */
        public ReservedTransactionBuilder setObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        private ReservedTransactionBuilder(@NonNull IapProfile purchase) {
            this.purchase = purchase;
        }
    }
}
