package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseFailureListener : BaseListener {
    /**
     * Reports a failed purchase with its order details; itemSeq, receipt and exception may be
     * null.
     */
    fun onPurchaseFailure(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?
    )
}
