package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

/**
 * Parameters for verifying a purchase with its purchase data.
 *
 * @see MobillApi#pay(PurchaseParams)
 */
public class PurchaseParams {
    private final @NonNull String productId;
    private final @NonNull String purchaseData;
    private final @Nullable String developerPayload;
    private final @NonNull Float price;
    private final @NonNull String currency;
    private final @NonNull String userId;
    private final @NonNull String countryCode;

    private final @Nullable Map<String, String> extras;
    private final @Nullable Map<String, String> extraHeaders;

    /**
     * Returns {@code Builder}.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Private. Only Builder.build() calls it, so the non-null guarantees on these fields rest on
     * its checks.
     */
    private PurchaseParams(@NonNull String productId, @NonNull String purchaseData, @Nullable String developerPayload,
                           @NonNull Float price, @NonNull String currency, @NonNull String userId, @NonNull String countryCode,
                           @Nullable Map<String, String> extras, @Nullable Map<String, String> extraHeaders) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.developerPayload = developerPayload;
        this.price = price;
        this.currency = currency;
        this.userId = userId;
        this.countryCode = countryCode;
        this.extras = extras;
        this.extraHeaders = extraHeaders;
    }

    /**
     * Returns the country code.
     *
     * @return The country code.
     */
    public @NonNull String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns extra parameters.
     *
     * @return The optional extra parameters.
     */
    public @Nullable Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Returns extra headers.
     *
     * @return The optional extra headers.
     */
    public @Nullable Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    /**
     * Returns the item price.
     *
     * @return The item price.
     */
    public float getPrice() {
        // Unboxing cannot throw here, because build() rejects a missing price.
        return price;
    }

    /**
     * Returns the price currency code.
     *
     * @return The price currency code.
     */
    public @NonNull String getCurrency() {
        return currency;
    }

    /**
     * Returns the product ID for the item.
     *
     * @return The product ID.
     */
    public @NonNull String getProductId() {
        return productId;
    }

    /**
     * Returns the receipt data.
     *
     * @return The receipt data for verifying payments.
     */
    public @NonNull String getPurchaseData() {
        return purchaseData;
    }

    /**
     * Returns the optional developer payload.
     *
     * @return The developer payload, or null if not set.
     */
    public @Nullable String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Returns the user ID.
     *
     * @return The user ID.
     */
    public @NonNull String getUserId() {
        return userId;
    }

    /**
     * {@code Builder} is a builder for {@code PurchaseParams}.
     */
    public static class Builder {
        private @Nullable String productId;
        private @Nullable String purchaseData;
        private @Nullable String developerPayload;
        /**
         * Boxed so a price that was never set stays null and build() can reject it. A set price of
         * 0 is still valid.
         */
        private @Nullable Float price;
        private @Nullable String currency;
        private @Nullable String userId;
        private @Nullable String countryCode;
        private @Nullable Map<String, String> extras;
        private @Nullable Map<String, String> extraHeaders;

        /**
         * Set the country code.
         *
         * @param countryCode The country code.
         * @return The builder.
         */
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Sets the item price.
         *
         * @param price The price.
         * @return The builder.
         */
        public Builder setPrice(float price) {
            // Any float is accepted, including zero, negatives and NaN. Neither this setter nor
            // build() checks the range.
            this.price = price;
            return this;
        }

        /**
         * Set the price currency code.
         *
         * @param currency The price currency code.
         * @return The builder.
         */
        public Builder setCurrency(@NonNull String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Set the product ID for the item.
         *
         * @param productId The product ID.
         * @return The builder.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Set the receipt data.
         *
         * @param purchaseData The receipt data for verifying payments.
         * @return The builder.
         */
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * Sets the developer payload. This is an optional parameter.
         *
         * @param developerPayload The developer payload.
         * @return The builder.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            // Null is allowed, and build() never checks this field.
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Set the user ID.
         *
         * @param userId The user ID.
         * @return The builder.
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Create an {@code PurchaseParams}.
         *
         * @return The purchase parameters.
         */
        public PurchaseParams build() {
            // Checks run in this order and the first failure throws. The string fields reject
            // empty values as well as null. developerPayload, extras and extraHeaders are not
            // checked.
            Preconditions.checkNotNullOrEmpty(productId, "Product ID cannot be null.");
            Preconditions.checkNotNullOrEmpty(purchaseData, "Purchase data cannot be null.");
            Preconditions.checkNotNull(price, "Price cannot be null.");
            Preconditions.checkNotNullOrEmpty(currency, "Price currency code cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(userId, "User ID cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            // The extras and extraHeaders maps are stored as given, not copied.
            return new PurchaseParams(productId, purchaseData, developerPayload, price, currency, userId, countryCode, extras, extraHeaders);
        }
    }
}
