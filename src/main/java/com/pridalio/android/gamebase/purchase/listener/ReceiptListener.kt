/*
 * Callback handing over a single receipt with its review id, both nullable.
 */
package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface ReceiptListener : BaseListener {
    fun onReceipt(reviewId: String?, purchasableReceipt: PurchasableReceipt?)
}
