/*
 * Runs Google billing operations: each public query or purchase call builds a task with
 * GoogleIapTaskFactory from the shared GoogleIapClient and the current user, and passes it to
 * execute, which runs it on the IapTaskExecutor only between startSetup and dispose. Results go to
 * the callback classes, which hand them to the caller's listener on the main thread. Store updates
 * arrive through onPurchasesUpdated and, like failed purchase launches, reach the
 * PurchasesUpdatedListener via notifyPurchases. The lock guards setupStarted and user, changed by
 * setUserId, startSetup and dispose.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.ModuleRegistry;
import com.cynovio.android.ServerZone;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.PurchaseFlowParams;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.google.analytics.AnalyticsLogger;
import com.cynovio.android.util.MainThread;
import com.cynovio.android.util.Preconditions;
import com.cynovio.android.util.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * A default billing service impl.
 */
class GoogleIapServiceImpl extends GoogleIapService implements GoogleIapClient.GoogleUpdatedPurchaseListener {
    /**
     * Guards setupStarted and user together, so whichever of setUserId and startSetup runs second
     * sees the other's change and issues the login query.
     */
    @NonNull
    private final Object lock = new Object();

    @NonNull
    private final Context context;
    @NonNull
    private final GoogleIapClient config;
    @Nullable
    private IapUser user;
    /**
     * Null before startSetup and after dispose; execute then reports featureNotSupported instead
     * of running the task.
     */
    @Nullable
    private IapTaskExecutor connection;

    /**
     * Set true by startSetup and false by dispose, both under the lock.
     */
    private boolean setupStarted;

    @Nullable
    private BaseService.PurchasesUpdatedListener purchaseListener;

    GoogleIapServiceImpl(@NonNull Context context, @NonNull String appKey,
                         @NonNull BaseService.PurchasesUpdatedListener purchaseListener,
                         @NonNull ServerZone serviceZone) {
        this.context = context;
        // Registers this object as the client's purchase-updated listener, so store updates arrive
        // in onPurchasesUpdated.
        this.config = new GoogleIapClient.GoogleStoreClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchaseUpdatedListener(this)
                .build();
        this.user = null;
        this.purchaseListener = purchaseListener;
    }

    @NonNull
    private static BiConsumer<Result2, Void> emptyCallback() {
        return new BiConsumer<Result2, Void>() {
            @Override
            public void accept(Result2 result, Void unused) {
            }
        };
    }

    private <T> void execute(@NonNull IapTask<T> task, @NonNull BiConsumer<Result2, T> callbackObject) {
        // Reads the field once so the null check and the call use the same executor, even if
        // dispose clears the field in between.
        IapTaskExecutor current = connection;
        if (!setupStarted || current == null) {
            // Called on the caller's thread with null data; the callback classes still go through
            // MainThread.runOnMainThread.
            callbackObject.accept(IapResults.featureNotSupported, null);
        } else {
            current.execute(task, callbackObject);
        }
    }

    private void queryPurchases(@NonNull IapUser user) {
        // Runs the login task for the given user; its result is discarded.
        execute(GoogleIapTaskFactory.create(config).createLoginTask(user), emptyCallback());
    }

    private void notifyPurchases(@NonNull final List<PurchaseResult> results) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs rather than when it is posted, so updates queued
                // before dispose are dropped once dispose clears the listener.
                if (purchaseListener != null) {
                    purchaseListener.onPurchasesUpdated(results);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull Result2 result,
                                   @Nullable List<GoogleIapClient.UpdatedPurchase> purchases) {
        IapLogger.logDebug("GoogleIapService", "Purchases updated."
                + "\n- code: " + result.getCode()
                + "\n- message: " + result.getMessage()
                + "\n- purchases: " + purchases);
        // Passes the store's result and purchase list, which may be null, to the restore task
        // together with the current user, which may also be null.
        execute(GoogleIapTaskFactory.create(config).createRestorePurchasesTask(user, result, purchases),
                new BiConsumer<Result2, List<PurchaseResult>>() {
                    @Override
                    public void accept(@NonNull Result2 result, @Nullable List<PurchaseResult> results) {
                        // Null or empty results reach no listener; a list of two PurchaseResult
                        // entries, for example, arrives as one onPurchasesUpdated call.
                        if (results != null && !results.isEmpty()) {
                            notifyPurchases(results);
                        }
                    }
                });
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull BaseService.ProductDetailsListener listener) {
        IapLogger.logError("GoogleIapService", "Query the product details.");

        execute(GoogleIapTaskFactory.create(config).createProductsWithPurchasesTask(user),
                new ProductDetailsCallback(this, listener));
    }

    @Override
    public void queryConsumables(@NonNull Activity activity, @NonNull BaseService.PurchasesListener listener) {
        IapLogger.logError("GoogleIapService", "Query the consumable purchases.");

        execute(GoogleIapTaskFactory.create(config).createConsumablePurchasesTask(user),
                new ConsumablesCallback(this, listener));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull BaseService.PurchasesListener listener) {
        IapLogger.logError("GoogleIapService", "Query the activated purchases.");

        execute(GoogleIapTaskFactory.create(config).createActivatedPurchasesTask(user),
                new ActivatedCallback(this, listener));
    }

    @UiThread
    @Override
    public void dispose() {
        IapLogger.logError("GoogleIapService", "Dispose the google billing service.");

        Preconditions.checkUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        synchronized (lock) {
            // Cleared under the lock, so a concurrent setUserId cannot start a login query once
            // this block ends.
            setupStarted = false;
            user = null;
        }

        // After shutdown and nulling, every later execute call reports featureNotSupported.
        if (connection != null) {
            connection.shutdown();
            connection = null;
        }
        // Also silences notifyPurchases runnables that were posted but have not yet run.
        purchaseListener = null;
        config.dispose();
    }

    @UiThread
    @Override
    public void startSetup(@NonNull BaseService.SetupListener listener) {
        IapLogger.logDebug("GoogleIapService", "Start setup the google billing service.\n"
                + "- appKey: " + config.getAppKey()
                + "\n- serviceZone: " + config.getServiceZone());

        Preconditions.checkUiThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // The listener task is run directly with its result ignored, before the executor exists,
        // so it does not pass through execute.
        GoogleIapTaskFactory.create(config).createListenerTask(user, listener).deliverResult(emptyCallback());
        // Must exist before setupStarted is set, because the login query below goes through
        // execute, which needs both.
        connection = new IapTaskExecutor();

        synchronized (lock) {
            setupStarted = true;
            // Covers setUserId called before setup: the user was stored then, but no query ran
            // because setupStarted was false.
            if (user != null) {
                queryPurchases(user);
            }
        }

        ModuleRegistry.register(context, "iap-google");
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull PurchaseFlowParams params) {
        IapLogger.logDebug("GoogleIapService", "Launch the purchase flow: " + params);

        execute(GoogleIapTaskFactory.create(config).createLaunchPurchaseFlowTask(activity, user, params),
                new BiConsumer<Result2, Void>() {
                    @Override
                    public void accept(Result2 result, Void unused) {
                        // Only a failed launch is reported here, as a single PurchaseResult built
                        // from the failure; a successful launch calls nothing.
                        if (result.isFailure()) {
                            PurchaseResult purchaseResult = new PurchaseResult(result);
                            notifyPurchases(Collections.singletonList(purchaseResult));
                        }
                    }
                });
    }

    @Override
    public void querySubscriptions(@NonNull Activity activity, boolean restoreOption,
                                   @NonNull BaseService.SubscriptionsListener listener) {
        IapLogger.logError("GoogleIapService", "Query the subscriptions status.");

        execute(GoogleIapTaskFactory.create(config).createSubscriptionStatusTask(user, restoreOption),
                new SubscriptionsCallback(this, listener));
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLogger.logDebug("GoogleIapService", "Set the user id: " + userId);

            // TextUtils.equals treats two nulls as equal, so setting "a" twice, or clearing an
            // already cleared user, returns here without a new query.
            String oldUserId = user != null ? user.getAccountId() : null;
            if (TextUtils.equals(oldUserId, userId)) {
                return;
            }
            // Cleared first, so an empty id or a failed create leaves user null.
            user = null;

            if (!StringUtils.isEmpty(userId)) {
                try {
                    // If creation throws, the error is sent to analytics and user stays null, so
                    // no query follows.
                    user = IapUser.create(userId);
                } catch (IapException e) {
                    AnalyticsLogger.create(config).logError("LOGIN", "LOGIN",
                            StringUtils.toSafeString(e.getMessage()), user, e);
                }
            }

            // Before startSetup the user is only stored; startSetup issues the query later.
            if (setupStarted && user != null) {
                queryPurchases(user);
            }
        }
    }
}
