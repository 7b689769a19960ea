/*
 * Implements the Google Play store for the IAP module: it wraps a BillingApi for catalog and
 * purchase queries, consumption, acknowledgement and the purchase flow, and builds module
 * purchases from store purchases. Blocking calls are made from worker threads, and
 * BillingException and InterruptedException become IapException. A purchase flow stores a
 * ReservedTransaction and sets a busy flag under one lock. When the billing client reports updated
 * purchases, onPurchasesUpdated attaches that reservation to the matching purchase, clears it, and
 * posts the result to the GoogleUpdatedPurchaseListener on the UI thread. setListener starts the
 * billing connection, and dispose ends it after clearing the reservation.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.BaseIapService;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.billing.BillingApi;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.billing.BillingHelper;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.mobill.MobillApi;
import com.cynovio.android.iap.mobill.PurchaseParams;
import com.cynovio.android.iap.mobill.TransactionRequest;
import com.cynovio.android.telephony.TelephonyUtils;
import com.cynovio.android.util.LocaleUtils;
import com.cynovio.android.util.MainThread;
import com.cynovio.android.util.Preconditions;
import com.cynovio.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IapStore implementation of IAP module for Google.
 */
class GoogleIapStore extends BaseIapService implements PurchasesUpdatedListener, GoogleIapClient {
    /**
     * Product types this store reports as supported; NON_CONSUMABLE and NON_RENEWABLE are not
     * listed, so isFeatureSupported returns false for them.
     */
    private static final String[] productTypes = new String[] {
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE"
    };

    @NonNull
    private final BillingApi billingClient;
    @NonNull
    private final GoogleUpdatedPurchaseListener listener;
    /**
     * Guards purchaseInProgress and pendingProduct. launchPurchaseFlow changes them on a worker
     * thread, onPurchasesUpdated from the billing callback, and dispose on the UI thread.
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * Set when a purchase flow starts. It stays true until a matching purchase, a failed update, a
     * null purchase list or dispose clears it, and while it is true new flows are refused with
     * purchasePending.
     */
    private boolean purchaseInProgress = false;
    /**
     * Reservation of the flow in progress; it is attached to at most one updated purchase and then
     * cleared.
     */
    @Nullable
    private ReservedTransaction pendingProduct = null;

    /**
     * Registers this store as the billing client's purchase listener, so purchase updates arrive
     * in onPurchasesUpdated.
     */
    GoogleIapStore(
            @NonNull Context context,
            @NonNull MobillApi configuration,
            @NonNull BillingApi billingClient,
            @NonNull GoogleUpdatedPurchaseListener listener) {
        super(context, configuration);
        this.billingClient = billingClient;
        this.billingClient.setListener(this);
        this.listener = listener;
    }

    public GoogleIapStore(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull ServerZone serviceZone,
            @NonNull GoogleUpdatedPurchaseListener listener) {
        // Builds the Mobill configuration from the app key and zone, and creates a default billing
        // client before delegating.
        this(context,
             buildConfig(context, appKey, serviceZone),
             new BillingApi.Builder(context).build(),
             listener);
    }

    @NonNull
    public static MobillApi buildConfig(
            @NonNull Context context, @NonNull String appKey, @NonNull ServerZone serviceZone) {
        MobillApi.MobillApiBuilder builder = new MobillApi.MobillApiBuilder();
        builder.setPackageName(context.getPackageName());
        builder.setAppKey(appKey);
        builder.setServiceZone(serviceZone);
        builder.setStoreCode("GG");

        MobillApi config = builder.build();

        // With no SIM country and no locale country the code is "ZZ", which is neither KR nor JP
        // and so turns debug mode on; "kr" counts as Korea because the match ignores case.
        String countryCode = getCountryCode(context);
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            // Debug mode is enabled outside Korea and Japan.
            config.setDebugMode(true);
        }
        return config;
    }

    @NonNull
    static String getCountryCode(@NonNull Context context) {
        // Tries the SIM country first, then the locale country, then "ZZ", so the result is never
        // null or empty.
        String countryCode = TelephonyUtils.getSimCountryIso(context);
        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = LocaleUtils.getCountry();
        }
        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = "ZZ";
        }
        return countryCode;
    }

    private void notifyListener(@NonNull final Result2 iapResult, @Nullable final List<UpdatedPurchase> updatedPurchases) {
        // Hands the call to MainThread.runOnUiThread, so the listener is invoked on the UI thread
        // whichever thread reported the update.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(iapResult, updatedPurchases);
            }
        });
    }

    /**
     * A purchase belongs to the reserved transaction only if one is reserved, it is not yet
     * acknowledged and has an order ID, it has exactly one product ID equal to the reserved one, and the account
     * profile matches.
     */
    private static boolean isPendingPurchase(
            @NonNull Purchase purchase, @Nullable ReservedTransaction pendingProduct) {
        if (pendingProduct == null) {
            return false;
        }

        List<String> productIds = purchase.getSkus();
        if (purchase.isAcknowledged() || purchase.getOrderId().isEmpty() || productIds.size() != 1
                || !productIds.get(0).equals(pendingProduct.getProductId())) {
            return false;
        }

        return matchesPurchaseToken(purchase, pendingProduct);
    }

    private static boolean matchesPurchaseToken(
            @NonNull Purchase purchase, @NonNull ReservedTransaction pendingProduct) {
        AccountIdentifiers accountId = purchase.getAccountIdentifiers();
        if (accountId != null) {
            return pendingProduct.matchesPayload(accountId.getObfuscatedProfileId());
        }
        return false;
    }

    @VisibleForTesting
    void setPendingProduct(@Nullable ReservedTransaction pendingProduct) {
        this.pendingProduct = pendingProduct;
    }

    @Nullable
    @VisibleForTesting
    ReservedTransaction getPendingProduct() {
        return pendingProduct;
    }

    @UiThread
    @Override
    public void dispose() {
        Preconditions.checkUiThread();

        // Clears the reservation under the lock before the connection ends, so a later update
        // cannot attach the old transaction and a new flow is not refused as pending.
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingProduct(null);
        }

        this.billingClient.endConnection();
    }

    @NonNull
    @WorkerThread
    @Override
    public List<Purchase> queryPurchasesByType(@NonNull String productType)
            throws IapException {
        // The billing calls can throw InterruptedException, so they wait for the store; this check
        // keeps that wait off the UI thread.
        Preconditions.checkNotUiThread();

        try {
            return billingClient.queryPurchases(productType);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public String getBillingLibraryVersion() {
        return billingClient.getName();
    }

    @NonNull
    @WorkerThread
    @Override
    public SkuDetails queryProductDetails(@NonNull String productType, @NonNull String productId)
            throws IapException {
        Preconditions.checkNotUiThread();

        // Queries a one-element list and scans the answer for a SKU that matches, ignoring case;
        // an empty answer, or one without that ID, ends in product-not-found.
        List<SkuDetails> productDetailList = queryProductDetailsByIds(productType,
                Collections.singletonList(productId));

        for (SkuDetails details : productDetailList) {
            if (productId.equalsIgnoreCase(details.getSku())) {
                // Returns a product where the product ID matches.
                return details;
            }
        }

        throw IapExceptions.fromProductNotFound(productId);
    }

    @NonNull
    @Override
    public String[] getSupportedFeatures() {
        return productTypes;
    }

    /**
     * Unlike createReservedPurchase, this request also carries the caller's price, currency, user
     * ID and this device's country code.
     */
    @NonNull
    @Override
    public com.cynovio.android.iap.Purchase createUnreservedPurchase(@NonNull Purchase purchaseHistory,
                                             @NonNull String productId, float price, @NonNull String currency,
                                             @NonNull String userId) throws IapException {
        // Creates purchase detail information directly.
        PurchaseParams.Builder builder = PurchaseParams.newBuilder();
        builder.setProductId(productId);
        builder.setPurchaseData(purchaseHistory.getOriginalJson());
        // The store signature travels in the developer payload field, as in
        // createReservedPurchase.
        builder.setDeveloperPayload(purchaseHistory.getSignature());
        builder.setPrice(price);
        builder.setCurrency(currency);
        builder.setUserId(userId);
        // The country code is read on each call, in the same SIM, locale, then "ZZ" order used by
        // buildConfig.
        builder.setCountryCode(getCountryCode(getContext()));

        return getSubscriptionDetail(builder.build());
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull final Purchase purchaseHistory)
            throws IapException {
        Preconditions.checkNotUiThread();

        // Obtains consumption parameters with the given purchase token.
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        // Consumption is keyed only by the purchase token; no other purchase field is sent.
        builder.setPurchaseToken(purchaseHistory.getPurchaseToken());
        final ConsumeParams consumeParams = builder.build();
        try {
            this.billingClient.consumePurchase(consumeParams);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    /**
     * The store purchase JSON and signature are forwarded as they are, together with the given
     * product ID and payment sequence.
     */
    @NonNull
    @Override
    public com.cynovio.android.iap.Purchase createReservedPurchase(
            @NonNull Purchase purchase, @NonNull String productId,
            @NonNull String paymentSequence) throws IapException {

        TransactionRequest.PaymentInfoBuilder builder = TransactionRequest.builder();
        builder.setPaymentSeq(paymentSequence);
        builder.setProductId(productId);
        builder.setPurchaseData(purchase.getOriginalJson());
        builder.setDeveloperPayload(purchase.getSignature());

        return getPurchaseDetail(builder.build());
    }

    @WorkerThread
    @Override
    public void acknowledgePurchase(@NonNull final Purchase purchaseHistory)
            throws IapException {
        Preconditions.checkNotUiThread();

        // Acknowledgement is also keyed by the purchase token alone, and its failures map to
        // IapException as in the queries.
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseHistory.getPurchaseToken());
        final AcknowledgePurchaseParams acknowledgeParams = builder.build();
        try {
            this.billingClient.acknowledgePurchase(acknowledgeParams);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        synchronized (lock) {
            List<UpdatedPurchase> purchases = null;
            // A failed result or a null list ends the flow in progress and drops the reservation,
            // but the listener is still notified, with a null purchase list.
            if (!BillingHelper.isSuccess(billingResult) || purchaseList == null) {
                purchaseInProgress = false;
                setPendingProduct(null);
            } else {
                purchases = new ArrayList<>();
                for (Purchase purchase : purchaseList) {
                    UpdatedPurchase updatedPurchase;
                    // Read again on each pass. Once one purchase matches, the reservation is
                    // cleared, so any later purchase in the same list gets no transaction.
                    ReservedTransaction pendingProduct = getPendingProduct();
                    if (isPendingPurchase(purchase, pendingProduct)) {
                        updatedPurchase = new UpdatedPurchase(purchase, pendingProduct);
                        purchaseInProgress = false;
                        setPendingProduct(null);
                    } else {
                        // Purchases that do not match the reservation pass through without a
                        // transaction and leave the busy flag alone; for example, a successful
                        // update whose only purchase is already acknowledged leaves
                        // purchaseInProgress true.
                        updatedPurchase = new UpdatedPurchase(purchase, null);
                    }
                    purchases.add(updatedPurchase);
                }
            }

            // Success is mapped too, so the listener gets a Result2 for every update, whether it
            // succeeded or failed.
            notifyListener(GoogleResultMapper.fromBillingResult(billingResult), purchases);
        }
    }

    @NonNull
    @WorkerThread
    @Override
    public List<SkuDetails> queryProductDetailsByIds(
            @NonNull String skuType, @NonNull List<String> productIds) throws IapException {
        Preconditions.checkNotUiThread();

        // skuType selects the in-app or subscription catalog, with values such as those returned
        // by PurchaseHelper.getProductRequestType.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIds);
        builder.setType(skuType);
        final SkuDetailsParams params = builder.build();
        try {
            return billingClient.querySkuDetails(params);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    /**
     * Starts the billing connection. Its result reaches the given listener as a Result2, mapped the
     * same way as purchase updates.
     */
    @UiThread
    @Override
    public void setListener(@NonNull final IapService.Listener listener) {
        Preconditions.checkUiThread();

        billingClient.startConnection(new BillingApi.ResultListener() {
            @Override
            public void onResult(@NonNull BillingResult billingResult) {
                listener.onResult(GoogleResultMapper.fromBillingResult(billingResult));
            }
        });
    }

    @WorkerThread
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull final SkuDetails skuDetails,
                                   @NonNull ReservedTransaction transaction) {
        Preconditions.checkNotUiThread();

        // The check and the set happen under one lock, so of two concurrent calls only one
        // launches a flow; the other gets purchasePending and no purchases.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyListener(IapResults.purchasePending, null);
                return;
            }

            setPendingProduct(transaction);
            purchaseInProgress = true;
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        builder.setObfuscatedAccountId(transaction.getObfuscatedAccountId());
        builder.setObfuscatedProfileId(transaction.getOrderId());
        final BillingFlowParams billingFlowParams = builder.build();

        // Runs outside the lock; the purchase outcome arrives later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public boolean isFeatureSupported(@NonNull String productFeature) {
        // Matches the three supported types while ignoring case, so "consumable" is supported but
        // "NON_CONSUMABLE" is not.
        for (String feature : productTypes) {
            if (feature.equalsIgnoreCase(productFeature)) {
                return true;
            }
        }
        return false;
    }

}
