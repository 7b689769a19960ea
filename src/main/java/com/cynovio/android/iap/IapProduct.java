/*
 * Immutable description of one store product: ID, sequence, type, optional title and description,
 * an activated flag and an optional extras map. Instances come either from the Builder, whose
 * build method requires the ID, sequence and type to be non-empty, or from the package-private
 * copy constructor. Builder(IapProduct) goes the other way, seeding a builder from an existing
 * product so that a changed copy can be made. toJson and toString serialise every field.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product model.
 */
@SuppressWarnings("unused")
public class IapProduct {
    /**
     * Defaults to false when the builder never sets it.
     */
    private final boolean activated;
    /**
     * Held by reference: copies and builders share the same map rather than duplicating it.
     */
    private final Map<String, Object> extras;
    private final String productDescription;
    @NonNull
    private final String productId;
    @NonNull
    private final String productSequence;
    @Nullable
    private final String productTitle;
    @NonNull
    private final String productType;

    /**
     * Assigns without checks; the non-empty rules are enforced only in Builder.build.
     */
    private IapProduct(@NonNull String productId, @NonNull String productSequence, @NonNull String productType,
                       @Nullable String productTitle, @Nullable String productDescription,
                       boolean activated, @Nullable Map<String, Object> extras) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
        this.extras = extras;
    }

    /**
     * Skips the builder's checks and relies on the source having already passed them; the extras
     * map is shared.
     */
    IapProduct(@NonNull IapProduct other) {
        this(other.productId, other.productSequence, other.productType, other.productTitle,
                other.productDescription, other.activated, other.extras);
    }

    /**
     * Package-private, so outside callers must go through build, which validates first.
     */
    IapProduct(@NonNull Builder builder) {
        this(builder.productId, builder.productSequence, builder.productType, builder.productTitle,
                builder.productDescription, builder.activated, builder.extras);
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * putOpt leaves out a null title, description or extras instead of writing a JSON null.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productId", productId)
                .putOpt("productSequence", productSequence)
                .putOpt("productType", productType)
                .putOpt("productTitle", productTitle)
                .putOpt("productDescription", productDescription)
                .putOpt("activated", activated)
                .putOpt("extras", extras);
    }

    /**
     * Pretty-prints with a two-space indent; a JSONException prints its stack trace and yields
     * null.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        return "IapProduct: " + toJsonString();
    }

    /**
     * Create a builder.
     */
    public static class Builder {
        private boolean activated;
        private Map<String, Object> extras;
        private String productDescription;
        private String productId;
        private String productSequence;
        private String productTitle;
        private String productType;

        /**
         * An empty builder starts with every field null and activated false, so build fails until
         * the ID, sequence and type are set.
         */
        public Builder() {
        }

        /**
         * Lets a product be changed into a new one: seed the builder from an existing value, call
         * setters, then build.
         */
        Builder(@NonNull IapProduct value) {
            this.productId = value.getProductId();
            this.productSequence = value.getProductSequence();
            this.productType = value.getProductType();
            this.productTitle = value.getProductTitle();
            this.productDescription = value.getProductDescription();
            this.activated = value.isActivated();
            this.extras = value.getExtras();
        }

        /**
         * Title, description and extras may stay null. Only these three fields are required, and
         * an empty string fails as well as null.
         */
        public IapProduct build() {
            Preconditions.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            Preconditions.checkNotEmpty(productSequence, "Product sequence cannot be null or empty.");
            Preconditions.checkNotEmpty(productType, "Product type cannot be null or empty.");

            return new IapProduct(this);
        }

        /**
         * Sets whether this product is activated.
         *
         * @param activated {@code true} if the product is activated, {@code false} if not.
         * @return Returns itself.
         */
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Sets the extras.
         *
         * @param extras Extras.
         * @return Returns itself.
         */
        public Builder setExtras(@Nullable Map<String, Object> extras) {
            // Passing null clears the extras; the map given is kept, not copied.
            this.extras = extras;
            return this;
        }

        /**
         * Sets product description.
         *
         * @param productDescription Product description.
         * @return Returns itself.
         */
        public Builder setProductDescription(@NonNull String productDescription) {
            // Setters store their argument as given; nothing is checked until build.
            this.productDescription = productDescription;
            return this;
        }

        /**
         * Sets product id.
         *
         * @param productId Product id.
         * @return Returns itself.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets product sequence.
         *
         * @param productSequence Product sequence.
         * @return Returns itself.
         */
        public Builder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        /**
         * Sets the product title to display.
         *
         * @param productTitle Displayed product title.
         * @return Returns itself.
         */
        public Builder setProductTitle(@NonNull String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        /**
         * Sets product type.
         *
         * @param productType Product type.
         * @return Returns itself.
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }
    }
}
