package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The purchase adapter that GamebaseToastIap drives (purchase.toastiap.PurchaseIAPAdapter, loaded
 * by ToastPurchasableLoader). Every request answers through its callback.
 */
interface GamebaseToastPurchasable {
    /**
     * Unlike the requests below, init answers through its return value, a GamebaseException or
     * null.
     */
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException?

    fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject, callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    /**
     * Two purchase forms: by itemSeq, or by market item id and Gamebase product id with an
     * optional developerPayload.
     */
    fun purchase(activity: Activity, storeCode: String, marketItemId: String, gamebaseProductId: String, gamebasePayload: JSONObject, developerPayload: String?, callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    /**
     * activity is nullable here, unlike the other requests.
     */
    fun requestConsumablePurchases(activity: Activity?, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    fun requestProductDetails(activity: Activity, storeCode: String, callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit)

    fun requestSubscriptionsStatus(activity: Activity, storeCode: String, includeReceipt: Boolean, callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit)
}
