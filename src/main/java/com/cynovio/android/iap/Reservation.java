/*
 * Describes a purchase reservation: product type and ID, payment sequence, user ID and access
 * token, plus optional extras. The builder collects values, build checks the five required strings
 * in order, and the private constructor stores them along with its own copy of the extras map.
 * toJson and toJsonString serialise every field, access token included.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class Reservation {
    @NonNull
    private final String productType;
    @NonNull
    private final String productId;
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String userId;
    @NonNull
    private final String accessToken;
    /**
     * Not final, but assigned only in the constructor; it stays null when no extras were supplied.
     */
    @Nullable
    private Map<String, Object> extras;

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // Every field is written, and extras is omitted by putOpt when null; userId and
        // accessToken have no getters but do appear here and in toString.
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId)
                .putOpt("paymentSeq", paymentSeq)
                .putOpt("userId", userId)
                .putOpt("accessToken", accessToken)
                .putOpt("extras", extras);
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
        return "IapReservation: " + toJsonString();
    }

    /**
     * Extras are copied into a new HashMap, so later changes to the builder's map do not reach the
     * reservation, though the values inside are the same objects.
     */
    private Reservation(@NonNull String productType, @NonNull String productId, @NonNull String paymentSeq, @NonNull String userId, @NonNull String accessToken, @Nullable Map<String, Object> extras) {
        this.productType = productType;
        this.productId = productId;
        this.paymentSeq = paymentSeq;
        this.userId = userId;
        this.accessToken = accessToken;

        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        @Nullable
        private String paymentSeq;
        @Nullable
        private String userId;
        @Nullable
        private String accessToken;
        @Nullable
        private Map<String, Object> extras;

        /**
         * Private, so newBuilder is the only way to obtain a builder.
         */
        private Builder() {
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Checks run in the order type, ID, payment sequence, user ID, access token, so a builder
         * missing both type and ID reports the type message; extras are optional.
         */
        public Reservation build() {
            Preconditions.checkNotNullOrEmpty(productType, "Product type cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(userId, "User ID cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(accessToken, "Access token cannot be null or empty.");

            return new Reservation(productType, productId, paymentSeq, userId, accessToken, extras);
        }
    }
}
