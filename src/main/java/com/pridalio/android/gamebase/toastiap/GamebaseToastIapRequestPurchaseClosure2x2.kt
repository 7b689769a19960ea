/*
 * Defers delivery of a purchase outcome: invoking it passes the stored receipt and exception,
 * either of which may be null, unchanged to the callback.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class GamebaseToastIapRequestPurchaseClosure2x2(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val receipt: PurchasableReceipt?,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(receipt, exception)
    }
}
