package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.mobill.ConsumeRequest;
import com.cynovio.android.iap.mobill.OrderRequest;
import com.cynovio.android.iap.mobill.OrdersRequest;
import com.cynovio.android.iap.mobill.ProductsQuery;
import com.cynovio.android.iap.mobill.ProductsRequest;
import com.cynovio.android.iap.mobill.PurchaseRequest;

import java.util.List;

public interface IapService {
    /**
     * Gets list of purchased items.
     *
     * @param request Request.
     * @return List of purchased items.
     * @throws IapException errors that occurred.
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryPurchases(@NonNull OrderRequest request) throws IapException;

    /**
     * Reserves a purchase.
     *
     * @param request information for purchase.
     * @return Results of purchase reservation.
     * @throws IapException errors that occurred.
     */
    @NonNull
    @WorkerThread
    Reservation purchase(@NonNull PurchaseRequest request) throws IapException;

    /**
     * Processes consumable purchase items.
     *
     * @param request Request.
     * @throws IapException errors that occurred.
     */
    @WorkerThread
    void consume(@NonNull ConsumeRequest request) throws IapException;

    /**
     * Gets store name.
     *
     * @return Store name.
     */
    @NonNull
    String getStoreName();

    /**
     * Ends the IAP module and release resources.
     */
    @UiThread
    void dispose();

    /**
     * Gets store order.
     *
     * @param request Request.
     * @return List of purchased items.
     * @throws IapException errors that occurred.
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryOrders(@NonNull OrdersRequest request) throws IapException;

    /**
     * Gets product details.
     *
     * @param request Request.
     * @return The list of {@link ProductDetail} items.
     * @throws IapException errors that occurred.
     */
    @NonNull
    @WorkerThread
    List<ProductDetail> queryProducts(@NonNull ProductsRequest request) throws IapException;

    /**
     * Gets context.
     *
     * @return Context
     */
    @NonNull
    Context getContext();

    /**
     * Gets store code.
     *
     * @return Store code
     */
    @NonNull
    String getStoreCode();

    /**
     * Gets service zone.
     *
     * @return Service zone
     */
    @NonNull
    ServerZone getServiceZone();

    /**
     * Sets status listener.
     *
     * @param listener IAP status listener.
     */
    @UiThread
    void setListener(@NonNull IapService.Listener listener);

    /**
     * Gets list of products.
     *
     * @param query Product query.
     * @return List of products.
     * @throws IapException errors that occurred.
     */
    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(@NonNull ProductsQuery query) throws IapException;

    /**
     * Finds the single product with productId among the products for query. Throws IapException
     * when none matches, and returns the first match when several do.
     */
    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull ProductsQuery query, @NonNull final String productId)
            throws IapException;


    /**
     * Returns whether the specific feature is supported in store.
     *
     * @param feature A feature specific to each store.
     * @return True if the feature is supported.
     */
    boolean isFeatureSupported(@NonNull String feature);

    /**
     * Returns supported features.
     *
     * @return Supported features.
     */
    @NonNull
    String[] getSupportedFeatures();

    /**
     * The interface that receives the IAP status {@link Result2}.
     */
    interface Listener {
        /**
         * Callback processing.
         *
         * @param result Result.
         */
        void onResult(@NonNull Result2 result);
    }
}
