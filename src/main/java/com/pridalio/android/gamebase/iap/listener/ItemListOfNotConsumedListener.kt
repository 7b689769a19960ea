package com.pridalio.android.gamebase.iap.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchaseIdentifiable
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener

/**
 * The internal report's view of the purchase results that GamebaseToastIap tells its
 * PurchaseListeners (unconsumed and activated purchases), under the IAP app key.
 */
interface ItemListOfNotConsumedListener : PurchaseListener {
    fun onItemListOfNotConsumed(iapAppKey: String,
                                inAppItem: PurchaseIdentifiable?,
                                purchasableReceiptList: List<PurchasableReceipt>?,
                                gbException: GamebaseException?)

    /**
     * reviewId is taken as the IAP app key, and null becomes an empty key, so implementers never
     * get null.
     */
    override fun onPurchaseResult(
        reviewId: String?,
        purchaseableReceiptIdentifiable: PurchaseIdentifiable?,
        purchasableReceiptList: List<PurchasableReceipt>?,
        exception: GamebaseException?
    ) = onItemListOfNotConsumed(reviewId.orEmpty(), purchaseableReceiptIdentifiable, purchasableReceiptList, exception)
}
