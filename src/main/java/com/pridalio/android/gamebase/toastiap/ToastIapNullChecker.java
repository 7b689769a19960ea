package com.pridalio.android.gamebase.toastiap;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;

import java.util.List;

/**
 * Guards GamebaseCore's purchase calls: without a purchase module (not initialized, or its init
 * failed) the callback gets error 4001, else the call goes to GamebaseToastIap.
 */
public class ToastIapNullChecker {

    /**
     * Every error from this class carries this one domain, whichever method raised it.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker";

    /**
     * It returns true when the call must stop. By then any callback has already had
     * PURCHASE_NOT_INITIALIZED with "toastIap is null" appended. With no callback, the call just
     * ends without a result.
     */
    private static <T> boolean isNull(final GamebaseToastIap toastIap, final GamebaseDataCallback<T> callback) {
        if (toastIap != null) {
            return false;
        }
        if (callback != null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED, "toastIap is null"));
        }
        return true;
    }

    /**
     * Every method below follows the same pattern. With a missing module nothing reaches the
     * store, and otherwise the activity and callback are passed on unchecked.
     */
    public static void getPurchasableReceipts(final GamebaseToastIap toastIap, final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestActivatedPurchases(activity, callback);
        }
    }

    /**
     * The itemSeq form and the gamebaseProductId form both call requestPurchase. Which overload
     * runs depends only on the argument type, long or String.
     */
    public static void getPurchasableReceipt(final GamebaseToastIap toastIap, final Activity activity, final long itemSeq, final GamebaseDataCallback<PurchasableReceipt> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestPurchase(activity, itemSeq, callback);
        }
    }

    public static void purchase(final GamebaseToastIap toastIap, final Activity activity, final String gamebaseProductId, final String payload, final GamebaseDataCallback<PurchasableReceipt> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestPurchase(activity, gamebaseProductId, payload, callback);
        }
    }

    public static void getPurchasableItems(final GamebaseToastIap toastIap, final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestItemListPurchasable(activity, callback);
        }
    }

    public static void getUnfinishedReceipts(final GamebaseToastIap toastIap, final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestItemListOfNotConsumed(activity, callback);
        }
    }

    public static void getActiveItems(final GamebaseToastIap toastIap, final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestItemListAtIAPConsole(activity, callback);
        }
    }

    public static void retryTransaction(final GamebaseToastIap toastIap, final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        if (!isNull(toastIap, callback)) {
            toastIap.requestRetryTransaction(activity, callback);
        }
    }
}
