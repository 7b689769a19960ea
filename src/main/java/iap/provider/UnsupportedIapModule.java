/*
 * Stands in for a store's IAP module when no real one can serve a store code: IapModuleFactory
 * returns it when the SDK class cannot be loaded, and IapModuleContainer.get returns it for a
 * store code it does not hold. It keeps only two pieces of state: the store code, which is passed
 * back in each callback, and the purchases-updated listener, which launchPurchaseFlow reads. The
 * listener must be set before launchPurchaseFlow is called, or that result is dropped. Each
 * listener call is wrapped in a Runnable handed to MainThread.runDelayed with a zero delay instead
 * of being made inline.
 */
package iap.provider;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.util.MainThread;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionsStatusResponseListener;
import com.pridalio.android.toastgb.iap.module.IapModule;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IapModule} module that answers every request with a not-supported-module error.
 */
public class UnsupportedIapModule implements IapModule {

    /**
     * Passed as the first argument of every callback, so a caller handling several stores can tell
     * which store answered.
     */
    @NonNull
    public final String storeCode;

    /**
     * Stays null until setPurchasesUpdatedListener is called; while it is null, launchPurchaseFlow
     * delivers nothing.
     */
    @Nullable
    public ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener;

    public UnsupportedIapModule(@NonNull final String storeCode) {
        this.storeCode = storeCode;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @Override
    public boolean isInitialized() {
        // Always false, because initialize does nothing and so this module never becomes ready.
        return false;
    }

    /**
     * This setter and the lifecycle and user-ID methods below keep no state and have no effect.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @UiThread
    @Override
    public void initialize() {
    }

    @UiThread
    @Override
    public void dispose() {
    }

    @Override
    public void setUserId(@Nullable String userId) {
    }

    @Override
    public void setPurchasesUpdatedListener(@NonNull final ToastGbIapPurchasesUpdatedListener listener) {
        // Replaces any earlier listener, so only the most recent one receives later purchase-flow
        // results.
        purchasesUpdatedListener = listener;
    }

    @Override
    public void requestSubscriptionsStatus(@Nullable final Activity activity,
                                           final boolean refresh,
                                           @NonNull final ToastGbIapSubscriptionsStatusResponseListener responseListener) {
        // The listener is not called directly; it runs inside a Runnable posted to the main
        // thread. The status data argument is always null, next to a not-supported-module error.
        MainThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                responseListener.onSubscriptionsStatusResponse(
                        storeCode,
                        ToastGbIapResult.newNotSupportedModuleError(),
                        null);
            }
        }, 0);
    }

    /**
     * Follows the same pattern as the subscription status query: the not-supported error with a
     * null purchase list, passed from a zero-delay Runnable.
     */
    @Override
    public void requestActivatedPurchases(@Nullable final Activity activity,
                                          @NonNull final ToastGbIapPurchasesResponseListener responseListener) {
        MainThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchasesResponse(
                        storeCode,
                        ToastGbIapResult.newNotSupportedModuleError(),
                        null);
            }
        }, 0);
    }

    @Override
    public void requestConsumablePurchases(@Nullable final Activity activity,
                                           @NonNull final ToastGbIapPurchasesResponseListener responseListener) {
        MainThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchasesResponse(
                        storeCode,
                        ToastGbIapResult.newNotSupportedModuleError(),
                        null);
            }
        }, 0);
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final ToastGbIapPurchaseFlowParams flowParams) {
        // The purchase is null, and the result is wrapped in a one-element list so it has the list
        // shape that onPurchasesUpdated takes.
        final ToastGbIapPurchaseResult purchaseResult = new ToastGbIapPurchaseResult(
                ToastGbIapResult.newNotSupportedModuleError(),
                null);

        final List<ToastGbIapPurchaseResult> purchases = new ArrayList<>();
        purchases.add(purchaseResult);

        // Read into a local once, so the Runnable uses the listener set at call time even if it is
        // replaced before the Runnable runs.
        final ToastGbIapPurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            MainThread.runDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(storeCode, purchases);
                }
            }, 0);
        }
    }

    @Override
    public void requestProductDetails(@Nullable final Activity activity,
                                      @NonNull final ToastGbIapProductDetailsResponseListener responseListener) {
        MainThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                // Both data arguments after the error are null.
                responseListener.onProductDetailsResponse(
                        storeCode,
                        ToastGbIapResult.newNotSupportedModuleError(),
                        null,
                        null
                );
            }
        }, 0);
    }

}
