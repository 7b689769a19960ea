package com.pridalio.android.gamebase.iap.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.purchase.listener.JsonListener
import org.json.JSONObject

/**
 * The internal report's view of the purchase init settings that GamebaseToastIap tells its
 * JsonListeners after each purchasable item list, under the IAP app key.
 */
interface ItemListPurchasableListener : JsonListener {
    fun onItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?)

    /**
     * Same mapping: reviewId is the IAP app key, with null turned into an empty string.
     */
    override fun onJsonResult(reviewId: String?, jsonObject: JSONObject?, exception: GamebaseException?) =
        onItemListPurchasable(reviewId.orEmpty(), jsonObject, exception)
}
