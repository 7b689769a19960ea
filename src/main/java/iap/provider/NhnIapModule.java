/*
 * Adapts one in-app purchase service to the IapModule interface for a single store code,
 * converting its results, purchases, products and subscription statuses into the ToastGb types.
 * initialize() must run first, on the UI thread. It builds the service from the app key, store
 * code and zone, gives it the SDK user id, registers a local broadcast receiver that refreshes
 * that id whenever it changes, and starts setup. Every request then goes through getService(),
 * which throws until initialize() has run and refreshes the user id on each call. Purchase updates
 * arrive through purchasesListener and are passed on, converted, to the listener set by
 * setPurchasesUpdatedListener; dispose() tears all of this down again.
 */
package iap.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapServices;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseFlowParams;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.util.MainThread;
import com.cynovio.android.util.Preconditions;
import com.pridalio.android.toastgb.iap.ToastGbAppInstallResult;
import com.pridalio.android.toastgb.iap.ToastGbAppInstaller;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionStatus;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionsStatusResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.toastgb.iap.module.IapModule;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one store code. The service field is shared between caller threads, service
 * callbacks and the broadcast receiver, and is read and written under this object's monitor in
 * getService, initialize, dispose and the receiver.
 */
public class NhnIapModule implements IapModule {
    /**
     * Log tag passed to every IapLogger call in this class.
     */
    private static final String TAG = "ToastIapModule";

    /**
     * Holds the application context taken in the constructor rather than the caller's context; it
     * is used to build the configuration and to reach LocalBroadcastManager.
     */
    @NonNull
    public final Context context;
    @NonNull
    public final String appKey;
    /**
     * Passed to the service configuration and returned with every listener response. The literals
     * "GG" (compared ignoring case) and "ONESTORE" (compared exactly) decide which requests are
     * supported and when the store app install prompt runs.
     */
    @NonNull
    public final String storeCode;
    @NonNull
    public final ToastGbServiceZone serviceZone;

    /**
     * Receives converted purchase updates; it is null until setPurchasesUpdatedListener is called
     * and again after dispose(), and while it is null, updates from the service are dropped.
     */
    @Nullable
    public ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Last Activity passed to launchPurchaseFlow; purchasesListener uses it to show the ONESTORE
     * install prompt and skips the prompt when it is null or finishing.
     */
    @Nullable
    public Activity activity;

    /**
     * Created by initialize() and cleared by dispose(); while it is null, getService() throws and
     * no request can run.
     */
    @Nullable
    public BaseService iapService;

    /**
     * Set to true once the service is created and setup has started, not when setup finishes, so a
     * failed setup is only logged and leaves it true. dispose() resets it together with
     * iapService.
     */
    public boolean initialized;

    /**
     * Only stores the arguments; no service exists until initialize() is called.
     */
    public NhnIapModule(@NonNull Context context, @NonNull String appKey,
                              @NonNull String storeCode,
                              @NonNull ToastGbServiceZone serviceZone) {
        this.context = context.getApplicationContext();

        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    /**
     * Maps by name, so the order of the ToastGbServiceZone constants does not matter.
     */
    @NonNull
    public static ServerZone convertZone(ToastGbServiceZone zone) {
        // A constant name that ServerZone lacks makes valueOf throw IllegalArgumentException,
        // which initialize() does not catch.
        return ServerZone.valueOf(zone.name());
    }

    /**
     * Single entry point for all requests. Because it sets the current SDK user id on every call,
     * a request made right after a user change uses the new id even before the change broadcast is
     * delivered.
     */
    @NonNull
    private synchronized BaseService getService() {
        if (iapService == null) {
            throw new IllegalStateException("The service is not valid. You must activate the service "
                    + "by calling ToastIapModule.initialize().");
        }

        // Provides uid to iap service.
        String userId = com.cynovio.android.CynoVioSdk.getUserId();
        iapService.setUserId(userId);

        return iapService;
    }

    /**
     * Registered as the service's purchase listener in initialize(). It converts each
     * PurchaseResult in order, one output per input. For example, with three results where the
     * second has code 302, all three are forwarded, and one install prompt runs first if the store
     * is ONESTORE and the saved activity is alive.
     */
    @NonNull
    public final BaseService.PurchasesUpdatedListener purchasesListener = new BaseService.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull List<PurchaseResult> purchases) {
            ArrayList<ToastGbIapPurchaseResult> purchaseResults = new ArrayList<>();
            // Computed over the whole batch, so the install prompt runs at most once per update
            // however many entries carry 302.
            boolean needsStoreAppInstall = false;
            for (PurchaseResult purchase : purchases) {
                ToastGbIapResult result = toResult(purchase);
                ToastGbIapPurchase iapPurchase = null;
                // A purchase object is attached only when the entry succeeded and has a purchase;
                // otherwise the result carries null.
                if (purchase.isSuccess() && purchase.getPurchase() != null) {
                    iapPurchase = toPurchase(purchase.getPurchase());
                }
                ToastGbIapPurchaseResult purchaseResult = new ToastGbIapPurchaseResult(result, iapPurchase);
                purchaseResults.add(purchaseResult);
                // Code 302 asks for the store app to be installed or updated.
                if (purchase.getCode() == 302) {
                    needsStoreAppInstall = true;
                }
            }
            // With no listener set, the converted results are discarded and the install prompt is
            // skipped as well.
            if (purchasesUpdatedListener != null) {
                if (activity != null && !activity.isFinishing() && "ONESTORE".equals(storeCode) && needsStoreAppInstall) {
                    // The prompt starts before the listener is called; its outcome is only logged
                    // and does not change the results passed on.
                    ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.OnInstallListener() {
                        @Override
                        public void onInstallResult(@NonNull ToastGbAppInstallResult installResult) {
                            IapLogger.logDebug(TAG, "Install Result : " + installResult.getMessage());
                        }
                    });
                }
                purchasesUpdatedListener.onPurchasesUpdated(storeCode, purchaseResults);
            }
        }
    };

    /**
     * Keeps the service's user id in step with the SDK; initialize() registers it for the
     * user-id-changed broadcast and dispose() unregisters it.
     */
    @NonNull
    public final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLogger.logDebug(TAG, "User id changed. (" + storeCode + ").");

            // Locks the module so dispose() cannot null the service between the null check and
            // setUserId.
            synchronized (NhnIapModule.this) {
                if (iapService != null) {
                    iapService.setUserId(com.cynovio.android.CynoVioSdk.getUserId());
                }
            }
        }
    };

    @Override
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Must be called once on the UI thread; a second call without dispose() in between throws
     * IllegalStateException because iapService is already set. The user id is given to the service
     * and the receiver registered before startSetup is called.
     */
    @Override
    @UiThread
    public synchronized void initialize() {
        IapLogger.logDebug(TAG, "Initialize the TOAST In-app purchase service (" + storeCode + ").");
        Preconditions.checkUiThread("ToastIapModule#initialize() method should be called from the UI thread");

        if (iapService != null) {
            throw new IllegalStateException("mIapService is already created.");
        }

        // The configuration wires purchasesListener into the service, which is how purchase
        // updates reach purchasesUpdatedListener later.
        IapConfiguration.Builder builder = IapConfiguration.builder(context);
        builder.setAppKey(appKey);
        builder.setStoreCode(storeCode);
        builder.setServiceZone(convertZone(serviceZone));
        builder.setPurchasesUpdatedListener(purchasesListener);

        // Creates an iap service.
        iapService = IapServices.newService(builder.build());

        // Provides uid to iap service.
        iapService.setUserId(com.cynovio.android.CynoVioSdk.getUserId());

        IntentFilter userIdChangedIntentFilter = new IntentFilter("com.pridalio.core.USER_ID_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(userIdChangedReceiver, userIdChangedIntentFilter);

        // Initializes the service.
        iapService.startSetup(new BaseService.SetupListener() {
            @Override
            public void onSetupFinished(@NonNull Result2 result) {
                if (result.isSuccess()) {
                    IapLogger.logDebug(TAG, "In-app purchase service setup process successful (" + storeCode + ").");
                } else {
                    IapLogger.logError(TAG, "Failed to setup in-app purchase service (" + storeCode + "): " + result.toJsonString());
                }
            }
        });

        initialized = true;
    }

    @Override
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Unregisters the receiver and clears the purchase listener even when no service exists. The
     * service is disposed and nulled under the lock, after which requests throw until initialize()
     * is called again.
     */
    @Override
    @UiThread
    public synchronized void dispose() {
        IapLogger.logDebug(TAG, "Dispose the In-app purchase service. (" + storeCode + ").");

        Preconditions.checkUiThread("ToastIapModule#dispose() method should be called from the UI thread");

        LocalBroadcastManager.getInstance(context).unregisterReceiver(userIdChangedReceiver);

        purchasesUpdatedListener = null;

        if (iapService != null) {
            iapService.dispose();
            iapService = null;
            initialized = false;
        }
    }

    /**
     * Saves the activity for the install prompt, copies the product id and payloads into the
     * service's flow parameters and launches the flow. The outcome arrives later through
     * purchasesListener, not from this call, and the call throws IllegalStateException if
     * initialize() has not run.
     */
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ToastGbIapPurchaseFlowParams purchaseFlowParams) {
        this.activity = activity;

        PurchaseFlowParams.Builder flowParams = PurchaseFlowParams.newBuilder();
        flowParams.setProductId(purchaseFlowParams.getProductId());
        // The payload travels as an extra under "gamebasePayload"; buildPurchase and
        // buildSubscriptionStatus read it back under the same key, so the three keys must stay
        // equal.
        flowParams.putExtra("gamebasePayload", purchaseFlowParams.getGamebasePayload());
        flowParams.setDeveloperPayload(purchaseFlowParams.getDeveloperPayload());
        this.getService().launchPurchaseFlow(activity, flowParams.build());
    }

    /**
     * On success the list is non-null, and empty when the service returns no purchases; on failure
     * it is null, so callers can tell an empty result from an error.
     */
    @Override
    public void requestActivatedPurchases(@Nullable final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        // Only the GG store supports this query. The not-supported result is posted to the main
        // thread as a Runnable instead of being called directly.
        if (!"GG".equalsIgnoreCase(storeCode)) {
            MainThread.runDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            }, 0);
            return;
        }

        this.getService().queryActivatedPurchases(activity,
                new BaseService.PurchasesListener() {
                    @Override
                    public void onPurchases(@NonNull Result2 result, @Nullable List<Purchase> purchases) {
                        ToastGbIapResult iapResult = toResult(result);
                        ArrayList<ToastGbIapPurchase> purchaseList = null;
                        if (iapResult.isSuccess()) {
                            purchaseList = new ArrayList<>();
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    purchaseList.add(toPurchase(purchase));
                                }
                            }
                        }

                        listener.onPurchasesResponse(storeCode, iapResult, purchaseList);
                    }
                });
    }

    /**
     * Works for any store, unlike the two GG-only queries. A null activity is rejected at once on
     * the caller's thread unless the store code is GG, in which case null is passed through to the
     * service.
     */
    @Override
    public void requestConsumablePurchases(@Nullable final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            ToastGbIapResult iapResult = ToastGbIapResult.newInvalidParameter("Activity cannot be null.");
            listener.onPurchasesResponse(storeCode, iapResult, null);

            return;
        }

        this.getService().queryConsumables(activity,
                new BaseService.PurchasesListener() {
                    @Override
                    public void onPurchases(@NonNull Result2 result, @Nullable List<Purchase> purchases) {
                        ToastGbIapResult iapResult = toResult(result);
                        ArrayList<ToastGbIapPurchase> purchaseList = null;
                        if (iapResult.isSuccess()) {
                            purchaseList = new ArrayList<>();
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    purchaseList.add(toPurchase(purchase));
                                }
                            }
                        }

                        listener.onPurchasesResponse(storeCode, iapResult, purchaseList);
                        // Runs after the listener already has the result. The activity is non-null
                        // here, because a null activity only passes the check above for GG.
                        if ("ONESTORE".equals(storeCode) && iapResult.getCode() == 302) {
                            ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.OnInstallListener() {
                                @Override
                                public void onInstallResult(@NonNull ToastGbAppInstallResult installResult) {
                                    IapLogger.logDebug(TAG, "Install Result : " + installResult.getMessage());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Uses the same null-activity rule as requestConsumablePurchases. On success both lists are
     * non-null: the first holds full price details via toProductDetails, and the second holds
     * expired products with basic fields only via toProduct. On failure both lists are null.
     */
    @Override
    public void requestProductDetails(@Nullable final Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            ToastGbIapResult iapResult = ToastGbIapResult.newInvalidParameter("Activity cannot be null.");
            listener.onProductDetailsResponse(storeCode, iapResult, null, null);
            return;
        }

        this.getService().queryProductDetails(activity,
                new BaseService.ProductDetailsListener() {
                    @Override
                    public void onProductDetails(@NonNull Result2 result, @Nullable List<ProductDetails> products,
                                                        @Nullable List<IapProduct> expiredProducts) {
                        ToastGbIapResult iapResult = toResult(result);
                        ArrayList<ToastGbIapProduct> productList = null;
                        ArrayList<ToastGbIapProduct> expiredProductList = null;
                        if (iapResult.isSuccess()) {
                            productList = new ArrayList<>();
                            expiredProductList = new ArrayList<>();
                            if (products != null) {
                                for (ProductDetails product : products) {
                                    productList.add(toProductDetails(product));
                                }
                            }
                            if (expiredProducts != null) {
                                for (IapProduct product : expiredProducts) {
                                    expiredProductList.add(toProduct(product));
                                }
                            }
                        }

                        listener.onProductDetailsResponse(storeCode, iapResult, productList, expiredProductList);
                        if ("ONESTORE".equals(storeCode) && iapResult.getCode() == 302) {
                            ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.OnInstallListener() {
                                @Override
                                public void onInstallResult(@NonNull ToastGbAppInstallResult installResult) {
                                    IapLogger.logDebug(TAG, "Install Result : " + installResult.getMessage());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * GG only, like requestActivatedPurchases; other stores get a not-supported result posted to
     * the main thread. includeUnacknowledged reaches the service unchanged, and success yields a
     * non-null list while failure yields null.
     */
    @Override
    public void requestSubscriptionsStatus(@Nullable final Activity activity, boolean includeUnacknowledged, @NonNull final ToastGbIapSubscriptionsStatusResponseListener listener) {
        if (!"GG".equalsIgnoreCase(storeCode)) {
            MainThread.runDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSubscriptionsStatusResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            }, 0);
            return;
        }

        this.getService().querySubscriptions(activity, includeUnacknowledged, new BaseService.SubscriptionsListener() {
            @Override
            public void onSubscriptions(@NonNull Result2 result, @Nullable List<ProductDetail> productDetails) {
                ToastGbIapResult iapResult = toResult(result);
                ArrayList<ToastGbIapSubscriptionStatus> statusList = null;
                if (iapResult.isSuccess()) {
                    statusList = new ArrayList<>();
                    if (productDetails != null) {
                        for (ProductDetail productDetail : productDetails) {
                            statusList.add(toSubscriptionStatus(productDetail));
                        }
                    }
                }

                listener.onSubscriptionsStatusResponse(storeCode, iapResult, statusList);
            }
        });
    }

    /**
     * Replaces any earlier listener; purchasesListener reads it only when updates arrive, so
     * updates that arrive before this call are dropped.
     */
    @Override
    public void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void setUserId(@Nullable String userId) {
    }

    @Override
    public void setDebugMode(boolean enabled) {
    }

    /**
     * Copies only identity, type, title, description and the active flag, with no price fields;
     * requestProductDetails uses it for expired products.
     */
    @NonNull
    public static ToastGbIapProduct buildProduct(@NonNull IapProduct product) {
        ToastGbIapProduct.Builder builder = new ToastGbIapProduct.Builder();
        builder.setProductId(product.getProductId())
                .setProductSeq(product.getProductSequence())
                .setProductType(product.getProductType())
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductDescription())
                .setActive(product.isActivated());

        return builder.build();
    }

    /**
     * Delegates to buildProduct; the request callbacks call the to-prefixed form of each
     * converter.
     */
    public static ToastGbIapProduct toProduct(IapProduct product) {
        return buildProduct(product);
    }

    /**
     * Full conversion used for listed products: it adds price, micros, currency, localized price,
     * subscription period and free-trial period to the fields buildProduct copies.
     */
    @NonNull
    public static ToastGbIapProduct buildProductDetails(@NonNull ProductDetails product) {
        // The localized title and description reuse the product title and description, the same
        // values as name and description.
        ToastGbIapProduct.Builder builder = new ToastGbIapProduct.Builder();
        builder.setProductId(product.getProductId())
                .setProductSeq(product.getProductSequence())
                .setProductType(product.getProductType())
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductDescription())
                .setActive(product.isActivated())
                .setPrice(product.getPrice())
                .setPriceAmountMicros(product.getPriceAmountMicros())
                .setCurrency(product.getPriceCurrencyCode())
                .setLocalizedPrice(product.getLocalizedPrice())
                .setLocalizedTitle(product.getProductTitle())
                .setLocalizedDescription(product.getProductDescription())
                .setSubscriptionPeriod(product.getSubscriptionPeriod())
                .setFreeTrialPeriod(product.getFreeTrialPeriod());
        return builder.build();
    }

    public static ToastGbIapProduct toProductDetails(ProductDetails product) {
        return buildProductDetails(product);
    }

    /**
     * Copies the purchase fields one to one; the gamebase payload comes from the "gamebasePayload"
     * extra set in launchPurchaseFlow.
     */
    @NonNull
    public static ToastGbIapPurchase buildPurchase(@NonNull Purchase purchase) {
        ToastGbIapPurchase.Builder builder = ToastGbIapPurchase.newBuilder();
        builder.setStoreCode(purchase.getStoreCode())
                .setProductSequence(purchase.getProductSequence())
                .setProductId(purchase.getProductId())
                .setProductType(purchase.getProductType())
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPaymentId(purchase.getPaymentId())
                .setOriginalPaymentId(purchase.getOriginalPaymentId())
                .setLinkedPaymentId(purchase.getLinkedPaymentId())
                .setPurchaseType(purchase.getPurchaseType())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getAccessToken())
                .setExpiryTime(purchase.getExpiryTime())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setGamebasePayload(purchase.getExtra("gamebasePayload"))
                .setDeveloperPayload(purchase.getDeveloperPayload());
        return builder.build();
    }

    public static ToastGbIapPurchase toPurchase(Purchase purchase) {
        return buildPurchase(purchase);
    }

    /**
     * Keeps code, message and cause unchanged, so codes such as 302, checked after conversion in
     * the callbacks, are the service's own codes.
     */
    @NonNull
    public static ToastGbIapResult buildResult(@NonNull Result2 result) {
        return new ToastGbIapResult(result.getCode(), result.getMessage(), result.getCause());
    }

    public static ToastGbIapResult toResult(Result2 result) {
        return buildResult(result);
    }

    /**
     * Status code and description are copied as given; the gamebase payload is read with
     * getExtraParam under the same key the purchase flow writes.
     */
    @NonNull
    public static ToastGbIapSubscriptionStatus buildSubscriptionStatus(@NonNull ProductDetail productDetail) {
        return ToastGbIapSubscriptionStatus.newBuilder().setStoreCode(productDetail.getStoreCode())
                .setPaymentId(productDetail.getPaymentId())
                .setOriginalPaymentId(productDetail.getOriginalPaymentId())
                .setPaymentSequence(productDetail.getPaymentSequence())
                .setProductId(productDetail.getProductId())
                .setProductSeq(productDetail.getProductSeq())
                .setProductType(productDetail.getProductType())
                .setUserId(productDetail.getUserId())
                .setPrice(productDetail.getPrice())
                .setPriceCurrencyCode(productDetail.getPriceCurrencyCode())
                .setAccessToken(productDetail.getAccessToken())
                .setPurchaseType(productDetail.getPurchaseType())
                .setPurchaseTime(productDetail.getPurchaseTime())
                .setExpiryTime(productDetail.getExpiryTime())
                .setDeveloperPayload(productDetail.getDeveloperPayload())
                .setStatusCode(productDetail.getStatusCode())
                .setStatusDescription(productDetail.getStatusDescription())
                .setGamebasePayload(productDetail.getExtraParam("gamebasePayload"))
                .build();
    }

    /**
     * Delegates to buildSubscriptionStatus for each entry in requestSubscriptionsStatus.
     */
    public static ToastGbIapSubscriptionStatus toSubscriptionStatus(ProductDetail productDetail) {
        return buildSubscriptionStatus(productDetail);
    }
}
