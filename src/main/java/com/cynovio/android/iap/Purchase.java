/*
 * Holds one completed purchase as an immutable value made through Purchase.Builder. The builder
 * collects nullable fields, and the private constructor checks that the required identifiers,
 * price, currency code and access token are present before copying everything into final fields.
 * toJson serialises all fields except extras, which are read one key at a time through getExtra.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    @NonNull
    private final String storeCode;
    @Nullable
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;
    @Nullable
    private final String linkedPaymentId;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String productId;
    @NonNull
    private final String productSequence;
    @NonNull
    private final String productType;
    @NonNull
    private final String userId;
    /**
     * Boxed so that an unset price (null) differs from a zero price; the constructor requires it
     * to be non-null and getPrice unboxes it.
     */
    @NonNull
    private final Float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String accessToken;
    @Nullable
    private final String purchaseType;
    /**
     * Times are boxed and nullable; the getters report 0 when they were never set, and toJson
     * leaves them out in that case.
     */
    @Nullable
    private final Long purchaseTime;
    @Nullable
    private final Long expiryTime;
    @Nullable
    private final String developerPayload;
    /**
     * Kept by reference from Builder.setExtras, so later changes to that map show up in getExtra.
     */
    @Nullable
    private final Map<String, String> extras;

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Returns 0 for an unset expiry, so callers cannot tell a missing expiry from one at 0.
     */
    public long getExpiryTime() {
        return expiryTime != null ? expiryTime : 0;
    }

    @Nullable
    public String getExtra(@NonNull String key) {
        // The null check avoids a lookup when no extras were set; a key mapped to null and a
        // missing key both return null.
        if (extras != null && extras.containsKey(key)) {
            return extras.get(key);
        }
        return null;
    }

    @Nullable
    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    public long getPurchaseTime() {
        return purchaseTime != null ? purchaseTime : 0;
    }

    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * putOpt drops null values, so nullable fields such as paymentId or expiryTime vanish from the
     * JSON rather than appearing as null; product sequence is written under "productSeq" while the
     * other keys use the field names.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("storeCode", storeCode)
                .putOpt("paymentId", paymentId)
                .putOpt("paymentSequence", paymentSequence)
                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("linkedPaymentId", linkedPaymentId)
                .putOpt("productId", productId)
                .putOpt("productSeq", productSequence)
                .putOpt("productType", productType)
                .putOpt("userId", userId)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("accessToken", accessToken)
                .putOpt("purchaseType", purchaseType)
                .putOpt("purchaseTime", purchaseTime)
                .putOpt("expiryTime", expiryTime)
                .putOpt("developerPayload", developerPayload);
    }

    @Nullable
    public String toJsonString() {
        try {
            // On failure the stack trace is printed and null is returned, which toString then
            // shows as "IapPurchase: null".
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchase: " + toJsonString();
    }

    /**
     * Checks run in this order before any field is assigned; price is only checked for null, so
     * zero or negative prices are accepted, and the optional ids, times, type, payload and extras
     * are copied without checks.
     */
    private Purchase(@NonNull Builder builder) {
        Preconditions.checkNotNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        Preconditions.checkNotNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Preconditions.checkNotNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Preconditions.checkNotNullOrEmpty(builder.productSequence, "Product sequence cannot be null.");
        Preconditions.checkNotNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Preconditions.checkNotNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        Preconditions.checkNotNull(builder.price, "Price cannot be null.");
        Preconditions.checkNotNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Preconditions.checkNotNullOrEmpty(builder.accessToken, "Access token cannot be null.");

        storeCode = builder.storeCode;
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        linkedPaymentId = builder.linkedPaymentId;
        paymentSequence = builder.paymentSequence;
        productId = builder.productId;
        productSequence = builder.productSequence;
        productType = builder.productType;
        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        accessToken = builder.accessToken;
        purchaseType = builder.purchaseType;
        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
        developerPayload = builder.developerPayload;
        extras = builder.extras;
    }

    /**
     * Reachable only through Purchase.newBuilder since its constructor is private; every field
     * starts null so the Purchase constructor can detect which required values were never set.
     */
    public static class Builder {
        @Nullable
        private String storeCode;
        @Nullable
        private String paymentId;
        @Nullable
        private String originalPaymentId;
        @Nullable
        private String linkedPaymentId;
        @Nullable
        private String paymentSequence;
        @Nullable
        private String productId;
        @Nullable
        private String productSequence;
        @Nullable
        private String productType;
        @Nullable
        private String userId;
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String accessToken;
        @Nullable
        private String purchaseType;
        @Nullable
        private Long purchaseTime;
        @Nullable
        private Long expiryTime;
        @Nullable
        private String developerPayload;
        @Nullable
        private Map<String, String> extras;

        private Builder() {
        }

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Boxes the primitive argument, so once called the expiry is never null even if 0 is
         * passed.
         */
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * A price of 0 still counts as set, since the constructor's null check sees a boxed 0.0f.
         */
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Each call makes a new Purchase from the builder's current values, so one builder can
         * produce several purchases that share the same extras map.
         */
        public Purchase build() {
            return new Purchase(this);
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }
    }
}
