package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionsStatusResponseListener;

/**
 * Interface definition for an IAP module of a store.
 */
public interface IapModule {

    /**
     * Obtains the store code for the IAP module.
     *
     * @return store code
     */
    @NonNull
    String getStoreCode();

    /**
     * Indicates whether the module is initialized or not.
     *
     * @return {@code true} if it is initialized, otherwise {@code false}
     */
    boolean isInitialized();

    /**
     * Set the debug mode.
     *
     * @param debugMode debug mode
     */
    void setDebugMode(boolean debugMode);

    /**
     * Initialize the IAP module.
     */
    @UiThread
    void initialize();

    /**
     * Release the IAP module.
     */
    @UiThread
    void dispose();

    /**
     * Set the callback of the purchases result.<br/>
     * The {@link ToastGbIapPurchasesUpdatedListener} is called after the purchase request is completed.
     *
     * @param listener this listener should be called if purchases updated
     */
    void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener);

    /**
     * Set the owner ID.
     *
     * @param ownerId use to recognize and manage the purchase of the user
     */
    void setUserId(@Nullable String ownerId);

    /**
     * Query the activated purchases of the user.<br/>
     * For processing results, {@link ToastGbIapPurchasesResponseListener} is called.
     *
     * @param activity         the activity that initiated the query
     * @param responseListener this listener should be called if the purchases updated
     */
    void requestActivatedPurchases(@Nullable Activity activity,
                                   @NonNull ToastGbIapPurchasesResponseListener responseListener);

    /**
     * Query the consumable purchases that have not been consumed yet.<br/>
     * For processing results, {@link ToastGbIapPurchasesResponseListener} is called.
     *
     * @param activity         the activity that initiated the query
     * @param responseListener this listener should be called if the purchases updated
     */
    void requestConsumablePurchases(@Nullable Activity activity,
                                    @NonNull ToastGbIapPurchasesResponseListener responseListener);

    /**
     * Show a purchase view of the product selected for user.<br/>
     * For processing results, {@link ToastGbIapPurchasesUpdatedListener} is called.
     *
     * @param activity a valid {@link Activity}
     * @param params   the parameters to use in requesting the purchase
     */
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull ToastGbIapPurchaseFlowParams params);

    /**
     * Check the status of the subscription products registered by the user.<br/>
     * For processing results, {@link ToastGbIapSubscriptionsStatusResponseListener} is called.<br/>
     * The status code can be obtained as follows.
     * <ul>
     *   <li>{@code 0} : Active subscription.</li>
     *   <li>{@code 3} : Canceled subscription.</li>
     *   <li>{@code 5} : Subscription on hold.</li>
     *   <li>{@code 6} : Subscription in grace period.</li>
     *   <li>{@code 10} : Paused subscription.</li>
     *   <li>{@code 12} : Revoked subscription.</li>
     *   <li>{@code 13} : Expired subscription.</li>
     *   <li>{@code 9999} : Unknown.</li>
     * </ul>
     *
     * @param activity         the activity that initiated the query
     * @param refresh          {@code true} to refresh the cached response
     * @param responseListener this listener should be called if the subscription purchases updated
     */
    void requestSubscriptionsStatus(@Nullable Activity activity,
                                    boolean refresh,
                                    @NonNull ToastGbIapSubscriptionsStatusResponseListener responseListener);

    /**
     * Queries the product details.<br/>
     * For processing results, {@link ToastGbIapProductDetailsResponseListener} is called.
     *
     * @param activity         the activity that initiated the query
     * @param responseListener this listener should be called if the product details response updated
     */
    void requestProductDetails(@Nullable Activity activity,
                               @NonNull ToastGbIapProductDetailsResponseListener responseListener);

}
