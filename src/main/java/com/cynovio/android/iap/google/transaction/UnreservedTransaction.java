package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapUser;
import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an unreserved transaction of an in-app product or subscription.
 */
public class UnreservedTransaction extends IapTransaction {
    @NonNull
    private final IapUser purchase;
    @NonNull
    private final String productType;
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Returns a transaction builder.
     *
     * @return The transaction builder.
     */
    @NonNull
    static UnreservedTransactionBuilder builder(@NonNull IapUser purchase) {
        return new UnreservedTransactionBuilder(purchase);
    }

    @NonNull
    @Override
    public String getProductType() {
        return productType;
    }

    @NonNull
    @Override
    public String getObfuscatedAccountId() {
        // Unlike a reserved transaction, this ID comes from the user at each call, not from a
        // value captured at build time.
        return purchase.getObfuscatedAccountId();
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // priceAmountMicros is always written, even when it was never set and is 0.
        return super.toJson()
                .putOpt("userId", purchase.getAccountId())
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    /**
     * Returns a user ID for a transaction.
     *
     * @return A user ID for a transaction.
     */
    @NonNull
    public String getUserId() {
        return purchase.getAccountId();
    }

    /**
     * Returns a price with micro-units of 1/1,000,000 of the currency.
     *
     * @return A long price with micro-units of 1/1,000,000 of the currency.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Returns an ID of a price in ISO 4217.
     *
     * @return An ID of a price in ISO 4217.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapUnreservedTransaction: " + toJsonString();
    }

    private UnreservedTransaction(@NonNull IapUser purchase,
                                  @NonNull String productType,
                                  @NonNull String productId,
                                  long priceAmountMicros,
                                  @NonNull String priceCurrencyCode) {
        super(productId);
        this.purchase = purchase;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * This class is used to create an {@link UnreservedTransaction} object.
     */
    public static class UnreservedTransactionBuilder {
        @NonNull
        private final IapUser purchase;

        @Nullable
        private String productType;
        @Nullable
        private String productId;

        /**
         * There is no check on this value, so a missing price builds with 0 and negative amounts
         * are accepted. For example, 1.99 in a currency is 1990000 micros.
         */
        private long priceAmountMicros;

        @Nullable
        private String priceCurrencyCode;

        /**
         * Sets a price amount.
         *
         * @param priceAmountMicros The price amount.
         * @return The same {@link UnreservedTransactionBuilder} object for chaining.
         */
        public UnreservedTransactionBuilder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * Sets a product type.
         *
         * @param productType The product type.
         * @return The same {@link UnreservedTransactionBuilder} object for chaining.
         */
        public UnreservedTransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds an {@link UnreservedTransaction} object.
         *
         * @return An {@link UnreservedTransaction} object.
         */
        public UnreservedTransaction build() {
            // The currency code is checked only for being non-empty. It is not checked against ISO
            // 4217.
            Preconditions.checkNotEmpty(productType, "Product type cannot be null or empty.");
            Preconditions.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            Preconditions.checkNotEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            // The price is passed as-is, with no validation, unlike the three string fields.
            return new UnreservedTransaction(purchase, productType, productId, priceAmountMicros, priceCurrencyCode);
        }

        /**
         * Sets an ID of a product.
         *
         * @param productId An IAP ID of a product.
         * @return The same UnreservedTransactionBuilder object for chaining.
         */
        public UnreservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets a price currency code.
         *
         * @param priceCurrencyCode The ID of a price currency in ISO 4217.
         * @return The same {@link UnreservedTransactionBuilder} object for chaining.
         */
        public UnreservedTransactionBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        private UnreservedTransactionBuilder(@NonNull IapUser purchase) {
            this.purchase = purchase;
        }
    }
}
