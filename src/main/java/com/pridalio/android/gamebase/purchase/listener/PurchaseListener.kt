/*
 * Callback for a purchase outcome: a review id, an identifier, the receipt list and an exception.
 * Every argument is nullable, so implementers must check each one.
 */
package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchaseIdentifiable

interface PurchaseListener : BaseListener {
    fun onPurchaseResult(
        reviewId: String?,
        purchaseableReceiptIdentifiable: PurchaseIdentifiable?,
        purchasableReceiptList: List<PurchasableReceipt>?,
        exception: GamebaseException?
    )
}
