/*
 * Deferred action that delivers a purchase outcome, with the receipt and error captured together,
 * to the caller's callback.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class GamebaseToastIapRequestPurchaseClosure1x3(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val receipt: PurchasableReceipt?,
    private val exception: GamebaseException?
) : () -> Unit {
    /**
     * Both values are forwarded exactly as captured, and this class adds no checks.
     */
    override fun invoke() {
        callback.onCallback(receipt, exception)
    }
}
