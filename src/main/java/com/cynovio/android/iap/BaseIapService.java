/*
 * Turns calls on a billing server client into the IAP module's own models. Each worker-thread
 * method first checks that it is off the main thread, calls one MobillApi method, maps each
 * returned item through a mapper or converter, and rethrows any MobillException as an
 * IapException. The last product list fetched is kept in a shared cache, guarded by locking on
 * that list. getCachedProducts reads the cache and fetches only when it is empty, and
 * filterProducts and getProduct search through it.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.mobill.ConsumeRequest;
import com.cynovio.android.iap.mobill.MobillApi;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProduct;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.OrderRequest;
import com.cynovio.android.iap.mobill.OrdersRequest;
import com.cynovio.android.iap.mobill.ProductData;
import com.cynovio.android.iap.mobill.ProductsQuery;
import com.cynovio.android.iap.mobill.ProductsRequest;
import com.cynovio.android.iap.mobill.PurchaseParams;
import com.cynovio.android.iap.mobill.PurchaseRequest;
import com.cynovio.android.iap.mobill.PurchaseResponse;
import com.cynovio.android.iap.mobill.TransactionRequest;
import com.cynovio.android.push.util.DeviceIdProvider;
import com.cynovio.android.util.Preconditions;
import com.cynovio.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class that implements {@link IapService} for the IAP module.
 *
 * @see IapService Interface of IAP service.
 */
public abstract class BaseIapService implements IapService {
    /**
     * Application context taken in the constructor; it is also used to look up the device ID.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final MobillApi service;
    /**
     * Holds the last successful getProducts result and is also the lock object for every read and
     * write of it.
     */
    @NonNull
    private final List<IapProduct> purchaseCache = new ArrayList<>();

    /**
     * Stores the application context rather than the one passed in, so an Activity given here is
     * not held.
     */
    protected BaseIapService(@NonNull Context context, @NonNull MobillApi service) {
        this.context = context.getApplicationContext();
        this.service = service;
    }

    @NonNull
    @WorkerThread
    @Override
    public List<Purchase> queryPurchases(@NonNull OrderRequest request) throws IapException {
        Preconditions.checkWorkerThread();

        List<Purchase> list = new ArrayList<>();
        try {
            // Purchases here come from the server client's consumables query.
            final List<MobillPurchase> items = service.queryConsumables(request);
            for (MobillPurchase item : items) {
                list.add(MobillPurchaseMapper.fromMobillPurchase(item));
            }

            return list;
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }
    }

    @NonNull
    @WorkerThread
    @Override
    public Reservation purchase(@NonNull PurchaseRequest request) throws IapException {
        Preconditions.checkWorkerThread();

        final PurchaseResponse response;
        try {
            // Reservation failures from the server are converted before the response is examined.
            response = service.reserve(request);
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }

        final String productId = response.getProductId();
        final String paymentSequence = response.getPaymentSeq();
        final String accessToken = response.getAccessToken();
        // The checks run in this order, so a response lacking both a product ID and a payment
        // sequence fails with productIdEmpty.
        if (StringUtils.isEmpty(productId)) {
            throw IapExceptions.productIdEmpty;
        }
        if (StringUtils.isEmpty(paymentSequence)) {
            throw IapExceptions.paymentSequenceEmpty;
        }
        if (StringUtils.isEmpty(accessToken)) {
            throw IapExceptions.accessTokenEmpty;
        }

        Reservation.Builder builder = Reservation.newBuilder();
        // Product type and user ID come from the request; only the ID, sequence, token and extras
        // come from the response.
        builder.setProductType(request.getProductType());
        builder.setProductId(productId);
        builder.setPaymentSeq(paymentSequence);
        builder.setAccessToken(accessToken);
        builder.setUserId(request.getUserId());
        builder.setExtras(response.getExtras());
        return builder.build();
    }

    @WorkerThread
    @Override
    public void consume(@NonNull ConsumeRequest request) throws IapException {
        Preconditions.checkWorkerThread();

        try {
            service.updatePurchaseStatus(request);
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }
    }

    /**
     * Returns the same value as getStoreCode.
     */
    @NonNull
    @Override
    public String getStoreName() {
        return service.getStoreCode();
    }


    @NonNull
    @WorkerThread
    @Override
    public List<Purchase> queryOrders(@NonNull OrdersRequest request) throws IapException {
        Preconditions.checkWorkerThread();

        List<Purchase> list = new ArrayList<>();
        try {
            // Orders are read through the server client's purchase query, unlike queryPurchases,
            // which uses the consumables query.
            final List<MobillPurchase> items = service.queryPurchases(request);
            for (MobillPurchase item : items) {
                list.add(MobillPurchaseMapper.fromMobillPurchase(item));
            }

            return list;
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }
    }

    @NonNull
    @WorkerThread
    @Override
    public List<ProductDetail> queryProducts(@NonNull ProductsRequest request) throws IapException {
        Preconditions.checkWorkerThread();

        List<ProductDetail> list = new ArrayList<>();
        try {
            // Each item from the subscription query becomes a ProductDetail through the converter.
            final List<ProductData> items = service.querySubscriptions(request);
            for (ProductData item : items) {
                list.add(ProductDetailConverter.toSubscriptionStatus(item));
            }

            return list;
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return service.getAppKey();
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return service.getStoreCode();
    }

    @NonNull
    @Override
    public ServerZone getServiceZone() {
        return service.getServiceZone();
    }

    @NonNull
    @WorkerThread
    @Override
    public List<IapProduct> getProducts(@NonNull ProductsQuery query) throws IapException {
        Preconditions.checkWorkerThread();

        List<IapProduct> list = new ArrayList<>();
        synchronized (purchaseCache) {
            try {
                // Mapping finishes before the cache is touched, so a server error leaves the
                // previous cache as it was.
                final List<MobillProduct> items = service.queryProductDetails(query);
                for (MobillProduct item : items) {
                    list.add(MobillProductMapper.fromMobillProduct(item));
                }

                // The cache is replaced wholesale; an empty result empties it, so the next
                // getCachedProducts call fetches again.
                purchaseCache.clear();
                purchaseCache.addAll(list);
            } catch (MobillException e) {
                throw IapExceptions.fromMobillException(e);
            }
        }

        return list;
    }

    @NonNull
    @WorkerThread
    @Override
    public IapProduct getProduct(@NonNull ProductsQuery query, @NonNull final String productId)
            throws IapException {
        Preconditions.checkWorkerThread();

        // Goes through the cache, so the server is asked only when the cache is empty.
        final List<IapProduct> list = filterProducts(query, new Predicate<IapProduct>() {
            @Override
            public boolean test(IapProduct value) {
                return productId.equals(value.getProductId());
            }
        });

        if (list.isEmpty()) {
            throw IapExceptions.fromProductNotFound(productId);
        }

        // When several cached products share the ID, the first in list order wins.
        return list.get(0);
    }
    @NonNull
    public String getDeviceId() {
        return DeviceIdProvider.getDeviceId(context);
    }

    @NonNull
    @WorkerThread
    public List<IapProduct> getCachedProducts(@NonNull ProductsQuery query) throws IapException {
        Preconditions.checkWorkerThread();

        synchronized (purchaseCache) {
            // The query is used only on this branch; a non-empty cache is returned whatever the
            // query asks for.
            if (purchaseCache.isEmpty()) {
                // Java locks are reentrant, so getProducts can take the same lock while it is
                // already held here.
                return getProducts(query);
            } else {
                // A copy is returned so callers can iterate after the lock is released, even while
                // getProducts replaces the contents.
                return new ArrayList<>(purchaseCache);
            }
        }
    }

    @NonNull
    @WorkerThread
    public List<IapProduct> filterProducts(@NonNull ProductsQuery query,
                                           @NonNull Predicate<IapProduct> predicate)
            throws IapException {
        Preconditions.checkWorkerThread();

        List<IapProduct> list = new ArrayList<>();
        // Filtering keeps the cache's order; no match gives an empty list, not an exception.
        final List<IapProduct> source = getCachedProducts(query);
        for (IapProduct item : source) {
            if (predicate.test(item)) {
                list.add(item);
            }
        }

        return list;
    }

    @NonNull
    @WorkerThread
    public Purchase getPurchaseDetail(@NonNull TransactionRequest request) throws IapException {
        Preconditions.checkWorkerThread();

        try {
            // The detail for a transaction comes from the server's verify call.
            MobillPurchase detail = service.verify(request);
            return MobillPurchaseMapper.fromMobillPurchase(detail);
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }
    }

    @NonNull
    @WorkerThread
    public Purchase getSubscriptionDetail(@NonNull PurchaseParams request) throws IapException {
        Preconditions.checkWorkerThread();

        try {
            // The subscription detail comes from the server's pay call with the given parameters.
            MobillPurchase detail = service.pay(request);
            return MobillPurchaseMapper.fromMobillPurchase(detail);
        } catch (MobillException e) {
            throw IapExceptions.fromMobillException(e);
        }
    }
}
