/*
 * Runs the second step of a purchase. It is invoked with a resolved product ID or an error, starts
 * a ToastGbIap purchase for that product with the Gamebase payload and store code, and then turns
 * the store's answer into a PurchasableReceipt or a GamebaseException for the caller's callback.
 * On the passed-in-error, purchase-in-progress and store-response paths, it clears the adapter's
 * processing-purchase flag before calling back, so that another purchase can start.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.convert.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableReceipt
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import org.json.JSONObject

internal class PurchaseIAPAdapterPurchase2(private val gamebasePayload: JSONObject, private val activity: Activity, private val storeCode: String, private val adapter: PurchaseIAPAdapter, private val callback: (PurchasableReceipt?, GamebaseException?) -> Unit) : (String?, GamebaseException?) -> Unit {

    /**
     * This gives instances the (String?, GamebaseException?) -> Unit shape, the same shape as the
     * product-ID callback that PurchaseIAPAdapterRequestProductId3 takes.
     */
    override fun invoke(p1: String?, p2: GamebaseException?) {
        startPurchase(p1, p2)
    }

    fun startPurchase(productId: String?, e: GamebaseException?) {
        if (e == null) {
            // When e is null, productId must be non-null; a null ID throws NullPointerException
            // here before any purchase starts.
            val purchaseFlowParams = ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId(productId!!)
                .setGamebasePayload(gamebasePayload.toString())
                .build()
            try {
                ToastGbIap.purchase(
                    activity,
                    storeCode,
                    purchaseFlowParams,
                    { s: String, result: ToastGbIapResult, purchase: ToastGbIapPurchase? ->
                        onPurchaseResponse(adapter, callback, s, result, purchase)
                    })
            } catch (iae: ToastGbInProgressException) {
                // A purchase already in progress is reported as error 4003, with the store
                // exception attached.
                adapter.setProcessingPurchase(false)
                callback(null, GamebaseError.newError("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter", 4003, iae))
            }

        } else {
            adapter.setProcessingPurchase(false)
            callback(null, e)
        }
    }

    companion object {
        /**
         * The store's first callback argument arrives as storeCode and is used only in the success
         * log.
         */
        private fun onPurchaseResponse(adapter: PurchaseIAPAdapter, callback: (PurchasableReceipt?, GamebaseException?) -> Unit, storeCode: String, result: ToastGbIapResult, purchase: ToastGbIapPurchase?) {
            adapter.setProcessingPurchase(false)
            if (result.isSuccess) {
                Logger.d("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is succeeded : $storeCode, $purchase")
                // A successful result that has no purchase object calls back with (null, null).
                val tmpReceipt: PurchasableReceipt? = if (purchase == null) null else purchase.toPurchasableReceipt()
                callback(tmpReceipt, null)
            } else {
                val e = result.toGamebaseException("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter")
                Logger.w("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is failed : $e")
                callback(null, e)
            }
        }
    }
}
