package com.cynovio.android.iap.google.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.Reservation;

import java.util.List;

/**
 * The google purchase information.
 */
public class PurchaseInfo {

    /**
     * Every field is optional. A getter returns null for any value whose setter was never called,
     * and build() does not check that any of them were set.
     */
    @Nullable
    private List<ProductDetail> events;

    @Nullable
    private Purchase session;

    @Nullable
    private List<Purchase> sessions;

    /**
     * Written fully qualified: this is the billing library's purchase, not the imported Purchase
     * used by session and sessions.
     */
    @Nullable
    private com.android.billingclient.api.Purchase purchase;

    @Nullable
    private Reservation receipt;

    @Nullable
    private String payload;

    @Nullable
    private IapProduct product;

    @Nullable
    private List<IapProduct> products;

    /**
     * The list setters keep the caller's list reference, so later changes to that list show
     * through the getters.
     */
    @Nullable
    private List<ProductDetails> details;

    /**
     * Private so that instances are only made through builder().
     */
    private PurchaseInfo() {
    }

    /**
     * Creates a {@link Builder}.
     *
     * @return a {@link Builder}
     */
    public static Builder builder() {
        // Each call wraps a fresh instance, so two builders never share state.
        return new Builder(new PurchaseInfo());
    }

    /**
     * Gets the product.
     *
     * @return the product
     */
    @Nullable
    public IapProduct getProduct() {
        return product;
    }

    /**
     * Gets the session.
     *
     * @return the session
     */
    @Nullable
    public Purchase getSession() {
        return session;
    }

    /**
     * Gets the google purchase.
     *
     * @return The google purchase
     */
    @Nullable
    public com.android.billingclient.api.Purchase getPurchase() {
        return purchase;
    }

    /**
     * Gets the receipt.
     *
     * @return The receipt
     */
    @Nullable
    public Reservation getReceipt() {
        return receipt;
    }

    /**
     * Gets the developer defined value.
     *
     * @return The developer defined value
     */
    @Nullable
    public String getPayload() {
        return payload;
    }

    /**
     * Gets the product details.
     *
     * @return The product details.
     */
    @Nullable
    public List<ProductDetails> getDetails() {
        return details;
    }

    /**
     * Gets the products.
     *
     * @return the products
     */
    @Nullable
    public List<IapProduct> getProducts() {
        return products;
    }

    /**
     * Gets the sessions.
     *
     * @return the sessions
     */
    @Nullable
    public List<Purchase> getSessions() {
        return sessions;
    }

    /**
     * Gets the events.
     *
     * @return the events
     */
    @Nullable
    public List<ProductDetail> getEvents() {
        return events;
    }

    /**
     * The {@link PurchaseInfo} builder.
     */
    public static class Builder {

        /**
         * Every setter writes straight into this one instance, which build() hands back.
         */
        @NonNull
        private final PurchaseInfo info;

        private Builder(@NonNull PurchaseInfo info) {
            this.info = info;
        }

        /**
         * Sets the product.
         *
         * @param product the product
         * @return The {@link Builder}
         */
        public Builder setProduct(@Nullable IapProduct product) {
            info.product = product;
            return this;
        }

        /**
         * Sets the session.
         *
         * @param session The session
         * @return The {@link Builder}
         */
        public Builder setSession(@Nullable Purchase session) {
            info.session = session;
            return this;
        }

        /**
         * Sets the google purchase.
         *
         * @param purchase The google purchase
         * @return The {@link Builder}
         */
        public Builder setPurchase(@Nullable com.android.billingclient.api.Purchase purchase) {
            info.purchase = purchase;
            return this;
        }

        /**
         * Sets the receipt.
         *
         * @param receipt The receipt
         * @return The {@link Builder}
         */
        public Builder setReceipt(@Nullable Reservation receipt) {
            info.receipt = receipt;
            return this;
        }

        /**
         * Sets the developer defined value.
         *
         * @param payload The developer defined value
         * @return The {@link Builder}
         */
        public Builder setPayload(@Nullable String payload) {
            info.payload = payload;
            return this;
        }

        /**
         * Sets the {@link ProductDetails}.
         *
         * @param details The {@link ProductDetails}
         * @return the {@link Builder}
         */
        public Builder setDetails(@Nullable List<ProductDetails> details) {
            info.details = details;
            return this;
        }

        /**
         * Sets the products.
         *
         * @param products the products
         * @return The {@link Builder}
         */
        public Builder setProducts(@Nullable List<IapProduct> products) {
            info.products = products;
            return this;
        }

        /**
         * Sets the sessions.
         *
         * @param sessions The sessions
         * @return The {@link Builder}
         */
        public Builder setSessions(@Nullable List<Purchase> sessions) {
            info.sessions = sessions;
            return this;
        }

        /**
         * Sets the events.
         *
         * @param events The events.
         * @return The {@link Builder}
         */
        public Builder setEvents(@Nullable List<ProductDetail> events) {
            info.events = events;
            return this;
        }

        /**
         * Creates {@link PurchaseInfo}.
         *
         * @return The {@link PurchaseInfo}
         */
        @NonNull
        public PurchaseInfo build() {
            // Returns the same object the setters wrote to, so setters called after build() still
            // change the returned PurchaseInfo.
            return info;
        }
    }
}
