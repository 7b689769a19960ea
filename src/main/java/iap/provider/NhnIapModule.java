package iap.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.IapServices;
import com.cynovio.android.iap.e_2;
import com.cynovio.android.iap.f;
import com.cynovio.android.iap.g;
import com.cynovio.android.iap.i;
import com.cynovio.android.iap.k;
import com.cynovio.android.iap.l;
import com.cynovio.android.iap.n;
import com.cynovio.android.iap.p;
import com.cynovio.android.iap.q;
import com.cynovio.android.util.j;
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

public class NhnIapModule implements IapModule {
    private static final String TAG = "ToastIapModule";

    @NonNull
    public final Context context;
    @NonNull
    public final String appKey;
    @NonNull
    public final String storeCode;
    @NonNull
    public final ToastGbServiceZone serviceZone;

    @Nullable
    public ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener;
    @Nullable
    public Activity activity;

    @Nullable
    public p iapService;

    public boolean initialized;

    public NhnIapModule(@NonNull Context context, @NonNull String appKey,
                              @NonNull String storeCode,
                              @NonNull ToastGbServiceZone serviceZone) {
        // Keeps the application context rather than the caller's, so the module never pins an
        // Activity; the user-id receiver is registered and unregistered on this same context.
        this.context = context.getApplicationContext();

        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    /**
     * Any ordinal other than 0 or 1 falls through to ServerZone.REAL, so reordering or adding
     * ToastGbServiceZone constants silently changes the mapping.
     */
    @NonNull
    public static ServerZone convertZone(ToastGbServiceZone zone) {
        // Maps by the declaration order of ToastGbServiceZone.
        switch (zone.ordinal()) {
            case 0:
                return ServerZone.ALPHA;
            case 1:
                return ServerZone.BETA;
        }
        return ServerZone.REAL;
    }

    @NonNull
    private synchronized p getService() {
        if (iapService == null) {
            throw new IllegalStateException("The service is not valid. You must activate the service "
                    + "by calling ToastIapModule.initialize().");
        }

        // Provides uid to iap service.
        String userId = com.cynovio.android.CynoVioSdk.getUserId();
        iapService.setUserId(userId);

        return iapService;
    }

    @NonNull
    public final p.c_2 purchasesListener = new p.c_2() {
        @Override
        public void a(@NonNull List<l> purchases) {
            ArrayList<ToastGbIapPurchaseResult> purchaseResults = new ArrayList<>();
            boolean needsStoreAppInstall = false;
            for (l purchase : purchases) {
                ToastGbIapResult result = toResult(purchase);
                ToastGbIapPurchase iapPurchase = null;
                // A purchase object is attached only when the entry reports f() and has j();
                // otherwise the result carries null.
                if (purchase.f() && purchase.j() != null) {
                    iapPurchase = toPurchase(purchase.j());
                }
                ToastGbIapPurchaseResult purchaseResult = new ToastGbIapPurchaseResult(result, iapPurchase);
                purchaseResults.add(purchaseResult);
                // Code 302 asks for the store app to be installed or updated.
                if (purchase.b() == 302) {
                    needsStoreAppInstall = true;
                }
            }
            // With no listener set, the whole batch is dropped and no install prompt is shown.
            if (purchasesUpdatedListener != null) {
                // The prompt runs at most once per batch however many entries report 302, needs a
                // live Activity from launchPurchaseFlow, and is started before the listener is
                // notified.
                if (activity != null && !activity.isFinishing() && "ONESTORE".equals(storeCode) && needsStoreAppInstall) {
                    ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.tgac() {
                        @Override
                        public void tgaa(@NonNull ToastGbAppInstallResult installResult) {
                            e_2.c(TAG, "Install Result : " + installResult.getMessage());
                        }
                    });
                }
                purchasesUpdatedListener.onPurchasesUpdated(storeCode, purchaseResults);
            }
        }
    };

    @NonNull
    public final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            e_2.c(TAG, "User id changed. (" + storeCode + ").");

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

    @Override
    @UiThread
    public synchronized void initialize() {
        e_2.c(TAG, "Initialize the TOAST In-app purchase service (" + storeCode + ").");
        j.f("ToastIapModule#initialize() method should be called from the UI thread");

        if (iapService != null) {
            throw new IllegalStateException("mIapService is already created.");
        }

        com.cynovio.android.iap.c_2.b_2 builder = com.cynovio.android.iap.c_2.f(context);
        builder.g(appKey);
        builder.j(storeCode);
        builder.i(convertZone(serviceZone));
        // The purchase listener is set on the builder so updates reach purchasesListener from
        // creation on.
        builder.h(purchasesListener);

        // Creates an iap service.
        iapService = IapServices.newService(builder.a());

        // Provides uid to iap service.
        iapService.setUserId(com.cynovio.android.CynoVioSdk.getUserId());

        IntentFilter userIdChangedIntentFilter = new IntentFilter("com.pridalio.core.USER_ID_CHANGED");
        // Registered after the service exists so the receiver always has a service to update;
        // dispose() unregisters it.
        com.cynovio.android.a_2.a(context).e(userIdChangedReceiver, userIdChangedIntentFilter);

        // Initializes the service.
        iapService.e(new p.d_2() {
            @Override
            public void a(@NonNull n result) {
                if (result.f()) {
                    e_2.a(TAG, "In-app purchase service setup process successful (" + storeCode + ").");
                } else {
                    e_2.b(TAG, "Failed to setup in-app purchase service (" + storeCode + "): " + result.i());
                }
            }
        });

        // Set as soon as setup is requested, so isInitialized() returns true whether setup later
        // succeeds or fails.
        initialized = true;
    }

    @Override
    public synchronized boolean isInitialized() {
        return initialized;
    }

    @Override
    @UiThread
    public synchronized void dispose() {
        e_2.c(TAG, "Dispose the In-app purchase service. (" + storeCode + ").");

        j.f("ToastIapModule#dispose() method should be called from the UI thread");

        // Order matters: the receiver and listener are cleared before the service is disposed so
        // no callback reaches a half-torn-down module.
        com.cynovio.android.a_2.a(context).g(userIdChangedReceiver);

        purchasesUpdatedListener = null;

        if (iapService != null) {
            iapService.dispose();
            // Clearing the field lets initialize() be called again and makes getService() throw
            // meanwhile.
            iapService = null;
        }
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ToastGbIapPurchaseFlowParams purchaseFlowParams) {
        // Kept so purchasesListener can show the store install prompt for this Activity.
        this.activity = activity;

        k.b_2 flowParams = k.d();
        flowParams.g(purchaseFlowParams.getProductId());
        // The "gamebasePayload" key must match the key read back in buildPurchase and
        // buildSubscriptionStatus.
        flowParams.e("gamebasePayload", purchaseFlowParams.getGamebasePayload());
        flowParams.f(purchaseFlowParams.getDeveloperPayload());
        this.getService().f(activity, flowParams.a());
    }

    @Override
    public void requestActivatedPurchases(@Nullable final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        // Only the GG store supports this query. The not-supported result is handed to
        // com.cynovio.android.w.i.b as a Runnable instead of being called directly.
        if (!"GG".equalsIgnoreCase(storeCode)) {
            com.cynovio.android.w.i.b(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            });
            return;
        }

        this.getService().d(activity,
                new p.b_2() {
                    @Override
                    public void a(@NonNull n result, @Nullable List<i> purchases) {
                        ToastGbIapResult iapResult = toResult(result);
                        // The list is null on failure and empty, never null, on success when the
                        // service returns no purchases.
                        ArrayList<ToastGbIapPurchase> purchaseList = null;
                        if (iapResult.isSuccess()) {
                            purchaseList = new ArrayList<>();
                            if (purchases != null) {
                                for (i purchase : purchases) {
                                    purchaseList.add(toPurchase(purchase));
                                }
                            }
                        }

                        listener.onPurchasesResponse(storeCode, iapResult, purchaseList);
                    }
                });
    }

    @Override
    public void requestConsumablePurchases(@Nullable final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        // Every store except GG needs an Activity. This error is reported synchronously, unlike
        // the not-supported path of the GG-only methods.
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            ToastGbIapResult iapResult = ToastGbIapResult.newInvalidParameter("Activity cannot be null.");
            listener.onPurchasesResponse(storeCode, iapResult, null);

            return;
        }

        this.getService().c(activity,
                new p.b_2() {
                    @Override
                    public void a(@NonNull n result, @Nullable List<i> purchases) {
                        ToastGbIapResult iapResult = toResult(result);
                        ArrayList<ToastGbIapPurchase> purchaseList = null;
                        if (iapResult.isSuccess()) {
                            purchaseList = new ArrayList<>();
                            if (purchases != null) {
                                for (i purchase : purchases) {
                                    purchaseList.add(toPurchase(purchase));
                                }
                            }
                        }

                        listener.onPurchasesResponse(storeCode, iapResult, purchaseList);
                        // Only ONESTORE reaches the prompt, and the check above ensures activity
                        // is non-null for it. The listener is always notified first.
                        if ("ONESTORE".equals(storeCode) && iapResult.getCode() == 302) {
                            ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.tgac() {
                                @Override
                                public void tgaa(@NonNull ToastGbAppInstallResult installResult) {
                                    e_2.c(TAG, "Install Result : " + installResult.getMessage());
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void requestProductDetails(@Nullable final Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
        // Same Activity rule as requestConsumablePurchases.
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            ToastGbIapResult iapResult = ToastGbIapResult.newInvalidParameter("Activity cannot be null.");
            listener.onProductDetailsResponse(storeCode, iapResult, null, null);
            return;
        }

        this.getService().b(activity,
                new p.a_2() {
                    @Override
                    public void a(@NonNull n result, @Nullable List<g> products,
                                                        @Nullable List<f> expiredProducts) {
                        ToastGbIapResult iapResult = toResult(result);
                        // Both lists are null on failure and both non-null on success, even when
                        // the service returns null for either.
                        ArrayList<ToastGbIapProduct> productList = null;
                        ArrayList<ToastGbIapProduct> expiredProductList = null;
                        if (iapResult.isSuccess()) {
                            productList = new ArrayList<>();
                            expiredProductList = new ArrayList<>();
                            if (products != null) {
                                for (g product : products) {
                                    productList.add(toProductDetails(product));
                                }
                            }
                            if (expiredProducts != null) {
                                for (f product : expiredProducts) {
                                    // Expired entries go through toProduct, so they carry no
                                    // price, currency or period fields.
                                    expiredProductList.add(toProduct(product));
                                }
                            }
                        }

                        listener.onProductDetailsResponse(storeCode, iapResult, productList, expiredProductList);
                        if ("ONESTORE".equals(storeCode) && iapResult.getCode() == 302) {
                            ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.tgac() {
                                @Override
                                public void tgaa(@NonNull ToastGbAppInstallResult installResult) {
                                    e_2.c(TAG, "Install Result : " + installResult.getMessage());
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void requestSubscriptionsStatus(@Nullable final Activity activity, boolean includeUnacknowledged, @NonNull final ToastGbIapSubscriptionsStatusResponseListener listener) {
        // Only the GG store supports subscription status; other stores receive a not-supported
        // result the same way as requestActivatedPurchases.
        if (!"GG".equalsIgnoreCase(storeCode)) {
            com.cynovio.android.w.i.b(new Runnable() {
                @Override
                public void run() {
                    listener.onSubscriptionsStatusResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            });
            return;
        }

        this.getService().g(activity, includeUnacknowledged, new p.e_2() {
            @Override
            public void a(@NonNull n result, @Nullable List<q> productDetails) {
                ToastGbIapResult iapResult = toResult(result);
                // Null on failure, empty on success with no details.
                ArrayList<ToastGbIapSubscriptionStatus> statusList = null;
                if (iapResult.isSuccess()) {
                    statusList = new ArrayList<>();
                    if (productDetails != null) {
                        for (q productDetail : productDetails) {
                            statusList.add(toSubscriptionStatus(productDetail));
                        }
                    }
                }

                listener.onSubscriptionsStatusResponse(storeCode, iapResult, statusList);
            }
        });
    }

    @Override
    public void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener) {
        // Cleared by dispose(); it must be set again after re-initializing.
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void setUserId(@Nullable String userId) {
    }

    @Override
    public void setDebugMode(boolean enabled) {
    }

    @NonNull
    public static ToastGbIapProduct buildProduct(@NonNull f product) {
        ToastGbIapProduct.Builder builder = new ToastGbIapProduct.Builder();
        builder.setProductId(product.c())
                .setProductSeq(product.d())
                .setProductType(product.f())
                .setProductName(product.e())
                .setProductDescription(product.b())
                .setActive(product.g());

        return builder.build();
    }

    public static ToastGbIapProduct toProduct(f product) {
        return buildProduct(product);
    }

    @NonNull
    public static ToastGbIapProduct buildProductDetails(@NonNull g product) {
        // The localized title and description reuse e() and b(), the same values as name and
        // description.
        ToastGbIapProduct.Builder builder = new ToastGbIapProduct.Builder();
        builder.setProductId(product.c())
                .setProductSeq(product.d())
                .setProductType(product.f())
                .setProductName(product.e())
                .setProductDescription(product.b())
                .setActive(product.g())
                .setPrice(product.l())
                .setPriceAmountMicros(product.m())
                .setCurrency(product.n())
                .setLocalizedPrice(product.k())
                .setLocalizedTitle(product.e())
                .setLocalizedDescription(product.b())
                .setSubscriptionPeriod(product.o())
                .setFreeTrialPeriod(product.j());
        return builder.build();
    }

    public static ToastGbIapProduct toProductDetails(g product) {
        return buildProductDetails(product);
    }

    @NonNull
    public static ToastGbIapPurchase buildPurchase(@NonNull i purchase) {
        // The gamebasePayload value is read from the extra set in launchPurchaseFlow.
        ToastGbIapPurchase.Builder builder = ToastGbIapPurchase.newBuilder();
        builder.setStoreCode(purchase.p())
                .setProductSequence(purchase.l())
                .setProductId(purchase.k())
                .setProductType(purchase.m())
                .setPaymentSequence(purchase.h())
                .setPaymentId(purchase.g())
                .setOriginalPaymentId(purchase.f())
                .setLinkedPaymentId(purchase.e())
                .setPurchaseType(purchase.o())
                .setPrice(purchase.i())
                .setPriceCurrencyCode(purchase.j())
                .setUserId(purchase.q())
                .setAccessToken(purchase.a())
                .setExpiryTime(purchase.c())
                .setPurchaseTime(purchase.n())
                .setGamebasePayload(purchase.d("gamebasePayload"))
                .setDeveloperPayload(purchase.b());
        return builder.build();
    }

    public static ToastGbIapPurchase toPurchase(i purchase) {
        return buildPurchase(purchase);
    }

    @NonNull
    public static ToastGbIapResult buildResult(@NonNull n result) {
        return new ToastGbIapResult(result.b(), result.c(), result.a());
    }

    public static ToastGbIapResult toResult(n result) {
        return buildResult(result);
    }

    @NonNull
    public static ToastGbIapSubscriptionStatus buildSubscriptionStatus(@NonNull q productDetail) {
        // Several setters share the names tgaa and tgab with different arguments, so the call
        // order and argument types decide which field each one fills.
        return ToastGbIapSubscriptionStatus.newBuilder().tgam(productDetail.q())
                .tgae(productDetail.f())
                .tgad(productDetail.e())
                .tgaf(productDetail.g())
                .tgah(productDetail.j())
                .tgai(productDetail.k())
                .tgaj(productDetail.l())
                .tgan(productDetail.r())
                .tgaa(productDetail.h())
                .tgag(productDetail.i())
                .tgaa(productDetail.a())
                .tgak(productDetail.n())
                .tgab(productDetail.m())
                .tgaa(productDetail.c())
                .tgab(productDetail.b())
                .tgaa(productDetail.o())
                .tgal(productDetail.p())
                .tgac(productDetail.d("gamebasePayload"))
                .tgaa();
    }

    public static ToastGbIapSubscriptionStatus toSubscriptionStatus(q productDetail) {
        return buildSubscriptionStatus(productDetail);
    }
}
