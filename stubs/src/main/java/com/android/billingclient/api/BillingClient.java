// Stand-in for Google Play Billing's client library (com.android.billingclient:billing): the client, in the
// shapes the SDK calls (queryPurchasesAsync with QueryPurchasesParams, Purchase.getProducts beside getSkus).
// It talks to standin.playstore.PlayStore instead of the Play Store app, which answers every purchase flow
// as cancelled by the user unless a test made it pay, and answers on the main thread as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import standin.playstore.PlayStore;

public class BillingClient {
    /** The values of getConnectionState. */
    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /** The product types. */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile int state = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return state;
    }

    /** Connects to the store; a closed client stays closed. */
    public void startConnection(BillingClientStateListener stateListener) {
        if (state == ConnectionState.CLOSED) {
            post(() -> stateListener.onBillingSetupFinished(result(5, "Client is already closed.")));
            return;
        }
        state = ConnectionState.CONNECTING;
        post(() -> {
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(0, ""));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    /** The flow's end reaches the PurchasesUpdatedListener: the new purchase, user cancelled, or already owned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike the library, which answers SERVICE_DISCONNECTED (-1), neither this nor the
        // queries below check that the client is connected.
        SkuDetails sku = params.getSkuDetails();
        Purchase purchase = null;
        BillingResult result;
        if (PlayStore.owns(sku.getSku())) {
            result = result(7, "Item is already owned.");
        } else {
            purchase = PlayStore.buy(context.getPackageName(), sku,
                    params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
            result = purchase == null ? result(1, "User canceled.") : result(0, "");
        }
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        BillingResult answer = result;
        post(() -> listener.onPurchasesUpdated(answer, purchases));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = PlayStore.purchases(params.getProductType());
        post(() -> responseListener.onQueryPurchasesResponse(result(0, ""), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = PlayStore.productDetails(params.getType(), params.getSkusList());
        post(() -> responseListener.onSkuDetailsResponse(result(0, ""), details));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = PlayStore.consume(params.getPurchaseToken())
                ? result(0, "") : result(8, "Item is not owned by the user.");
        post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = PlayStore.acknowledge(params.getPurchaseToken())
                ? result(0, "") : result(8, "Item is not owned by the user.");
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The store may report purchases as pending; the stand-in store has none. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // This builds even with a null listener, where the library's build throws
            // IllegalArgumentException.
            return new BillingClient(context, listener);
        }
    }
}
