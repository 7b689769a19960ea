package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseFailureListener : BaseListener {
    /**
     * Reports a failed purchase with its order details; orderId, receipt and exception may be
     * null.
     */
    fun onPurchaseFailure(
        reviewId: String?,
        productId: String?,
        orderId: Long?,
        orderToken: String?,
        storeType: String?,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?
    )
}
