/*
 * Extends an IapProduct with pricing and subscription-period data. The Builder wraps an
 * IapProduct.Builder created from an existing product, collects price fields, validates them in
 * build, and hands the built product plus the prices to the package-private constructor. toJson
 * flattens inherited and price fields into one object, and toJsonString and toString reuse it.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends IapProduct {
    /**
     * Set by its own Builder call, independent of the float price; build requires both to be above
     * zero.
     */
    private final long priceAmountMicros;
    private final float price;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    /**
     * Subscription and free-trial periods are the only nullable price fields and the only ones
     * build does not check.
     */
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    ProductDetails(@NonNull IapProduct product,
                   long priceAmountMicros,
                   float price,
                   @NonNull String priceCurrencyCode,
                   @NonNull String localizedPrice,
                   @Nullable String subscriptionPeriod,
                   @Nullable String freeTrialPeriod,
                   @Nullable Map<String, Object> extras) {
        super(product);

        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;

        // The copy of the extras is made but not kept.
        if (extras != null) {
            new HashMap<>(extras);
        }
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // putOpt skips null values, so a product with no subscription period yields JSON without a
        // "subscriptionPeriod" key; the long and float prices are boxed and always written, and
        // extras are not written at all.
        return new JSONObject()
                .putOpt("productId", getProductId())
                .putOpt("productSequence", getProductSequence())
                .putOpt("productType", getProductType())
                .putOpt("productTitle", getProductTitle())
                .putOpt("productDescription", getProductDescription())
                .putOpt("activated", isActivated())
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("localizedPrice", localizedPrice)
                .putOpt("subscriptionPeriod", subscriptionPeriod)
                .putOpt("freeTrialPeriod", freeTrialPeriod);
    }

    @Nullable
    @Override
    public String toJsonString() {
        try {
            // Indents by two spaces; if building the JSON fails the stack trace is printed and
            // null is returned, so toString can show "IapProductDetails: null".
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Override
    public String toString() {
        return "IapProductDetails: " + toJsonString();
    }

    /**
     * Product setters forward to an IapProduct.Builder created from the given product; any product
     * field without a setter here keeps whatever that builder holds.
     */
    public static class Builder {
        private IapProduct.Builder productBuilder;
        /**
         * Price and micros start at zero, so build throws for a Builder on which setPrice or
         * setPriceAmountMicros was never called.
         */
        private float price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;
        private Map<String, Object> extras;

        public Builder(@NonNull IapProduct product) {
            productBuilder = new IapProduct.Builder(product);
        }

        public ProductDetails build() {
            // Zero is rejected as well as negatives, e.g. price 0.0f throws
            // IllegalArgumentException; price is checked first, then micros, currency code and
            // localized price, and the first failure is the one reported.
            if (price <= 0.0f) throw new IllegalArgumentException("Price can not be less than zero.");
            if (priceAmountMicros <= 0) throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            Preconditions.checkNotNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(localizedPrice, "Localized price cannot be null or empty.");

            // productBuilder.build() runs only after every price check passes, so any failure from
            // the base product's own validation comes last.
            return new ProductDetails(productBuilder.build(), priceAmountMicros, price, priceCurrencyCode, localizedPrice, subscriptionPeriod, freeTrialPeriod, extras);
        }

        public ProductDetails.Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public ProductDetails.Builder setLocalizedPrice(@NonNull String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public ProductDetails.Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public ProductDetails.Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public ProductDetails.Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public ProductDetails.Builder setProductDescription(@NonNull String productDescription) {
            productBuilder.setProductDescription(productDescription);
            return this;
        }

        public ProductDetails.Builder setProductId(@NonNull String productId) {
            productBuilder.setProductId(productId);
            return this;
        }

        public ProductDetails.Builder setProductTitle(@NonNull String productTitle) {
            productBuilder.setProductTitle(productTitle);
            return this;
        }

        public ProductDetails.Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }
    }
}
