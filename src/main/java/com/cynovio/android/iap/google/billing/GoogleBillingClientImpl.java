/*
 * Wraps a Play Billing client so that each operation first makes sure the service is connected,
 * then either calls the client or reports a failure to its callback.
 * startConnection(ResultListener) must run first on the main thread, because it creates the
 * client. Each async operation goes through the private startConnection and then connectIfNeeded,
 * which polls while a connection is in progress. The blocking overloads must run off the main
 * thread: they wrap the async ones in a ResponseHolder and await the result. The shared
 * billingClient field is cleared by endConnection, so operations that run afterward report ERROR.
 * Purchase updates from the client pass through onPurchasesUpdated and are reposted to the main
 * thread for the listener.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.util.MainThread;
import com.cynovio.android.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an implementation class of {@link BillingApi}.
 */
class GoogleBillingClientImpl implements PurchasesUpdatedListener, BillingApi {
    /**
     * Application context taken from the constructor argument; createBillingClient uses it to
     * build each new client.
     */
    @NonNull
    private final Context appContext;
    /**
     * Receives forwarded purchase updates and can be replaced by setListener. It is read only
     * inside the posted dispatch task, so a null value at that moment drops the update.
     */
    @Nullable
    private PurchasesUpdatedListener listener;

    /**
     * Null until startConnection(ResultListener) runs and null again after endConnection. Every
     * operation checks it again after setup, because it can change between the connection check
     * and the callback.
     */
    @Nullable
    BillingClient billingClient;

    GoogleBillingClientImpl(@NonNull Context context, @Nullable PurchasesUpdatedListener listener) {
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Maps the four connection-state values to names for logging. Because connectIfNeeded builds
     * its log text before its switch, an unknown state throws here rather than reaching that
     * switch's default.
     */
    @NonNull
    private String getConnectionStateName(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            case 3:
                return "CLOSED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Messages are discarded, but callers still evaluate their arguments, so string building and
     * getConnectionStateName still run.
     */
    private static void log(@NonNull String message) {
        // No-op.
    }

    /**
     * Dispatch updated purchases to the listener if it's not null.
     *
     * @param result    The billing result.
     * @param purchases The purchases to be dispatched to the listener.
     */
    @AnyThread
    final void dispatchPurchasesUpdated(@NonNull BillingResult result,
                                        @Nullable List<Purchase> purchases) {
        // The listener field is read inside the task rather than when this method is called, so
        // the listener in place when the task runs is the one notified.
        MainThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(result, purchases);
                }
            }
        }, 0L);
    }

    /**
     * Connects to the billing service if needed and notifies the listener once the setup is finished.
     * Disconnection events are ignored.
     *
     * @param listener Listener to be notified once the setup ended.
     */
    @AnyThread
    private void startConnection(@NonNull final ConnectionListener listener) {
        log("Start service connection.");

        connectIfNeeded(new BillingClientStateListener() {
            @Override
            @AnyThread
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                // Only the setup result is passed on. Each caller's onSetupFinished decides
                // whether to run its billing call or to report the failure.
                listener.onSetupFinished(result);
            }

            @Override
            @AnyThread
            public void onBillingServiceDisconnected() {
                // Ignore the disconnection event on starting a connection.
            }
        });
    }

    /**
     * Async acknowledge: connects if needed, then either reports the setup failure to the callback
     * or hands the params to the client.
     */
    @AnyThread
    public void acknowledgePurchase(@NonNull final AcknowledgePurchaseParams params,
                                    @NonNull final AcknowledgePurchaseResponseListener callback) {
        startConnection(new ConnectionListener() {
            @Override
            @AnyThread
            public void onSetupFinished(@NonNull BillingResult result) {
                // A failed setup result is passed through unchanged, so the caller sees the real
                // response code rather than a generic error.
                if (BillingHelper.isFailure(result)) {
                    callback.onAcknowledgePurchaseResponse(result);
                    return;
                }

                // billingClient can be set to null by endConnection() between the connection check
                // and this callback, so it is checked again.
                if (billingClient == null) {
                    callback.onAcknowledgePurchaseResponse(BillingResults.ERROR);
                    return;
                }

                // The callback is handed straight to the client, so the client's own response
                // reaches the caller without any change.
                billingClient.acknowledgePurchase(params, callback);
            }
        });
    }

    /**
     * Connects to the billing service unless it is already connected, then notifies the given listener.
     * If a connection is in progress, the state is checked again after a short delay.
     *
     * @param listener The listener to notify when the setup process is finished.
     */
    @AnyThread
    @VisibleForTesting
    void connectIfNeeded(@NonNull final BillingClientStateListener listener) {
        // A null client means startConnection(ResultListener) was never called or endConnection()
        // already ran. Callers get ERROR instead of an exception.
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingResults.ERROR);
            return;
        }

        final int connectionState = billingClient.getConnectionState();
        log("Current connection state: " + getConnectionStateName(connectionState));

        // Three outcomes. DISCONNECTED starts a new connection and waits for the library's
        // callback. CONNECTING retries after 10 ms. CONNECTED reports SUCCESS at once, on the
        // calling thread, so the operation then runs inline.
        switch (connectionState) {
            case BillingClient.ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");
                // Both callbacks are forwarded. The private startConnection's listener ignores the
                // disconnection callback, so only the setup result drives the operations.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());
                        if (BillingHelper.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }
                        // Forwarded whether setup succeeded or failed; the two log branches above
                        // do not change the result.
                        listener.onBillingSetupFinished(result);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        listener.onBillingServiceDisconnected();
                    }
                });
                break;
            case BillingClient.ConnectionState.CONNECTING:
                log("Billing service is connecting.");
                // Check the connection state again shortly while connecting
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each retry re-enters from the top, so the null check runs again. If
                        // endConnection ran meanwhile, the listener gets ERROR. For example, a
                        // state still CONNECTING after 30 ms has been polled three times.
                        connectIfNeeded(listener);
                    }
                }, 10L);
                break;
            case BillingClient.ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                // No connection attempt is made here, so an already connected client costs no
                // round trip.
                listener.onBillingSetupFinished(BillingResults.SUCCESS);
                break;
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @Override
    @NonNull
    @WorkerThread
    public List<Purchase> queryPurchases(@NonNull
                                                final String productType) throws BillingException, InterruptedException {
        // While the client is connecting, the retry in connectIfNeeded is posted to the main
        // thread. Blocking that thread in await would stall the very retry this call waits for.
        Preconditions.checkNotMainThread();

        // The holder links the async callback to this thread: the callback completes it once, and
        // await below blocks until then.
        final ResponseHolder<List<Purchase>> result = new ResponseHolder<>();

        queryPurchases(productType, new PurchasesResponseListener() {
            @Override
            @AnyThread
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> purchases) {
                // Failure paths in queryPurchases pass an empty list, never null, so the null
                // check below guards only the case where result.await() returns null.
                result.complete(billingResult, purchases);
            }
        });

        List<Purchase> purchases = result.await();
        if (purchases == null) {
            throw new BillingException(BillingResults.NO_DATA);
        }
        return purchases;
    }

    @AnyThread
    public void consumePurchase(@NonNull final ConsumeParams params,
                                @NonNull final ConsumeResponseListener callback) {
        // Async consume, the same as acknowledgePurchase. On failure the token from params is
        // still reported, so the callback can tell which purchase the result belongs to.
        startConnection(new ConnectionListener() {
            @Override
            @AnyThread
            public void onSetupFinished(@NonNull BillingResult result) {
                if (BillingHelper.isFailure(result)) {
                    callback.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    callback.onConsumeResponse(BillingResults.ERROR, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, callback);
            }
        });
    }

    /**
     * No result is returned to the caller. Setup failures are dispatched as purchase updates with
     * a null list, and outcomes of a launched flow arrive through onPurchasesUpdated, because the
     * client was built with this object as its listener.
     */
    @Override
    @AnyThread
    public void launchBillingFlow(@NonNull final Activity activity,
                                  @NonNull final BillingFlowParams flowParams) {
        startConnection(new ConnectionListener() {
            @Override
            @AnyThread
            public void onSetupFinished(@NonNull BillingResult result) {
                if (BillingHelper.isFailure(result)) {
                    dispatchPurchasesUpdated(result, null);
                    return;
                }
                if (billingClient == null) {
                    dispatchPurchasesUpdated(BillingResults.ERROR, null);
                    return;
                }

                // The flow is launched from a posted task, because the setup callback may arrive
                // off the main thread. billingClient is read again when the task runs, and by then
                // endConnection() may have set it to null.
                MainThread.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                }, 0L);
            }
        });
    }

    @Override
    public void setListener(@Nullable PurchasesUpdatedListener listener) {
        // Because dispatch reads the field only when its task runs, a new listener also receives
        // updates that were already queued.
        this.listener = listener;
    }

    @Override
    @NonNull
    @WorkerThread
    public List<SkuDetails> querySkuDetails(@NonNull final SkuDetailsParams params) throws BillingException, InterruptedException {
        // Blocking must stay off the main thread for the same reason as in queryPurchases(String).
        Preconditions.checkNotMainThread();

        final ResponseHolder<List<SkuDetails>> result = new ResponseHolder<>();
        querySkuDetails(params, new SkuDetailsResponseListener() {
            @Override
            @AnyThread
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                             @Nullable List<SkuDetails> skuDetailsList) {
                result.complete(billingResult, skuDetailsList);
            }
        });
        List<SkuDetails> skuDetailsList = result.await();
        if (skuDetailsList == null) {
            throw new BillingException(BillingResults.NO_DATA);
        }
        return skuDetailsList;
    }

    @Override
    @UiThread
    public void startConnection(@NonNull final ResultListener setupListener) {
        log("Starting setup.");
        // Must be on the main thread; createBillingClient checks this again.
        Preconditions.checkMainThread();

        // Each call builds a fresh client and stores it in the field before connecting, so every
        // later operation uses this one.
        billingClient = createBillingClient();

        startConnection(new ConnectionListener() {
            @Override
            @AnyThread
            public void onSetupFinished(@NonNull final BillingResult result) {
                // Reposted so that setupListener always runs through the main-thread queue,
                // whichever thread delivered the setup callback.
                MainThread.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupListener.onResult(result);
                    }
                }, 0L);
            }
        });
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull final ConsumeParams params) throws BillingException, InterruptedException {
        Preconditions.checkNotMainThread();

        // Void holder: only the billing result matters, and the completed value is always null, so
        // await's return is ignored.
        final ResponseHolder<Void> result = new ResponseHolder<>();
        consumePurchase(params, new ConsumeResponseListener() {
            @AnyThread
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult,
                                          @NonNull String purchaseToken) {
                // The token is ignored here because the caller already holds it in params.
                result.complete(billingResult, null);
            }
        });

        result.await();
    }

    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull final AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        Preconditions.checkNotMainThread();

        final ResponseHolder<Void> result = new ResponseHolder<>();
        acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            @AnyThread
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                result.complete(billingResult, null);
            }
        });

        result.await();
    }

    @Override
    @UiThread
    public void endConnection() {
        log("Disposing the billing client.");
        // Main thread only, the same thread that startConnection(ResultListener) uses to assign
        // the field.
        Preconditions.checkMainThread();

        if (billingClient != null) {
            billingClient.endConnection();
        }
        // Cleared even when it was already null. Queued polls and pending operations then see null
        // and report ERROR.
        billingClient = null;
    }

    @UiThread
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result,
                                   @Nullable List<Purchase> purchases) {
        final boolean isSuccess = BillingHelper.isSuccess(result);
        IapLogger.logError("GoogleBillingClientImpl", "Purchase updated.");
        // A successful update with a null or empty list is dropped. A failed result is always
        // forwarded, even with a null list. For example, success with an empty list goes nowhere,
        // while a failure with null reaches the listener.
        if (isSuccess && (purchases == null || purchases.isEmpty())) {
            // Do not forward a successful update that carries no purchases.
            return;
        }
        dispatchPurchasesUpdated(result, purchases);
    }

    @AnyThread
    public void querySkuDetails(@NonNull final SkuDetailsParams params, @NonNull final SkuDetailsResponseListener callback) {
        startConnection(new ConnectionListener() {
            @Override
            @AnyThread
            public void onSetupFinished(@NonNull BillingResult result) {
                if (BillingHelper.isFailure(result)) {
                    // Failure paths here pass null for the list. The blocking querySkuDetails
                    // turns a null result from await into a NO_DATA exception.
                    callback.onSkuDetailsResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    callback.onSkuDetailsResponse(BillingResults.ERROR, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(params, callback);
            }
        });
    }

    @VisibleForTesting
    void postDelayed(@NonNull Runnable action, long delayMillis) {
        MainThread.runDelayed(action, delayMillis);
    }

    @AnyThread
    public void queryPurchases(@NonNull final String productType, @NonNull final PurchasesResponseListener callback) {
        startConnection(new ConnectionListener() {
            @Override
            @AnyThread
            public void onSetupFinished(@NonNull BillingResult result) {
                if (BillingHelper.isFailure(result)) {
                    // A new empty list is passed rather than null, which keeps the @NonNull
                    // contract of the response listener.
                    callback.onQueryPurchasesResponse(result, new ArrayList<>());
                    return;
                }

                if (billingClient == null) {
                    callback.onQueryPurchasesResponse(BillingResults.ERROR, new ArrayList<>());
                    return;
                }

                // The query params are rebuilt from productType on each call, after setup has
                // succeeded.
                QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
                paramsBuilder.setProductType(productType);
                QueryPurchasesParams params = paramsBuilder.build();
                billingClient.queryPurchasesAsync(params, callback);
            }
        });
    }

    @NonNull
    @VisibleForTesting
    BillingClient createBillingClient() {
        Preconditions.checkMainThread();

        final BillingClient.Builder builder = BillingClient.newBuilder(appContext);
        // Play Billing requires pending purchases to be enabled before build; without it, building
        // the client fails.
        builder.enablePendingPurchases();
        // Registers this object, so every purchase update passes through the filtering in
        // onPurchasesUpdated before it reaches the listener.
        builder.setListener(this);
        return builder.build();
    }

    /**
     * A listener for billing client setup action, similar to {@link BillingClientStateListener}.
     * The only difference is that this one does not have
     * {@link BillingClientStateListener#onBillingServiceDisconnected()}.
     */
    interface ConnectionListener {
        /**
         * Invoked once the setting up of a {@link BillingClient} is finished.
         *
         * @param result The billing result.
         */
        void onSetupFinished(@NonNull BillingResult result);
    }

    @NonNull
    @Override
    public String getName() {
        return "5.0.0";
    }
}
