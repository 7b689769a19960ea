package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

/**
 * The Google billing client.
 */
public interface BillingApi {

    /**
     * Gets the name of {@link BillingApi}.
     *
     * @return the name of {@link BillingApi}
     */
    String getName();

    /**
     * Sets the {@link PurchasesUpdatedListener}.
     *
     * @param listener the {@link PurchasesUpdatedListener}.
     */
    void setListener(@Nullable PurchasesUpdatedListener listener);

    /**
     * Starts in-app billing setup asynchronously.
     *
     * @param listener the listener that will receive a result of in-app billing setup
     */
    @UiThread
    void startConnection(@NonNull ResultListener listener);

    /**
     * Closes the connection.
     */
    @UiThread
    void endConnection();

    /**
     * Launches the billing flow with the given {@link BillingFlowParams} parameters.
     *
     * @param activity the activity to launch billing flow
     * @param params   the parameters to configure launch billing flow
     */
    @AnyThread
    void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params);

    /**
     * Queries the purchases of the given type.
     *
     * @param skuType the type of the products to query.
     * @throws BillingException     If the {@link BillingResult} is not OK.
     * @throws InterruptedException If the current thread is interrupted.
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String skuType) throws BillingException, InterruptedException;

    /**
     * Gets SKU details for a list of SKUs.
     *
     * @param params specifies the SKUs for which you want to retrieve SKU details.
     * @return the sku details list
     * @throws BillingException     If the {@link BillingResult} is not OK.
     * @throws InterruptedException If the current thread is interrupted.
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params) throws BillingException, InterruptedException;

    /**
     * Consumes a given in-app managed sku.
     *
     * @param params contains tokens for the purchases to be consumed
     * @throws BillingException     If the {@link BillingResult} is not OK.
     * @throws InterruptedException If the current thread is interrupted.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException;

    /**
     * Acknowledges in-app purchases.
     *
     * @param params specifies the details for this request
     * @throws BillingException     If the {@link BillingResult} is not OK.
     * @throws InterruptedException If the current thread is interrupted.
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    /**
     * The result listener for {@link #startConnection(ResultListener)}.
     */
    interface ResultListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param result {@link BillingResult} of setup
         */
        void onResult(@NonNull BillingResult result);
    }

    /**
     * The {@link BillingApi} builder.
     */
    final class Builder {

        /**
         * Handed to every client this builder creates.
         */
        @NonNull
        private final Context context;

        /**
         * Optional, and passed to the client unchanged, including when it is null.
         */
        @Nullable
        private PurchasesUpdatedListener listener;

        /**
         * Creates an instance of {@link Builder}.
         *
         * @param context the context
         */
        @SuppressWarnings("unused")
        public Builder(@NonNull Context context) {
            // Stored as given, with no conversion.
            this.context = context;
        }

        /**
         * Returns {@link BillingApi}.
         *
         * @return the {@link BillingApi}
         */
        public BillingApi build() {
            // Each call creates a new GoogleBillingClientImpl. The BillingApi contract applies to
            // it. startConnection and endConnection are marked for the UI thread. The query,
            // consume and acknowledge calls are marked WorkerThread: they block for a response and
            // throw BillingException when the result is not OK.
            return new GoogleBillingClientImpl(context, listener);
        }
    }
}
