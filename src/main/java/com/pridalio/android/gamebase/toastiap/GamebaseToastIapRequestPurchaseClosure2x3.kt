/*
 * Invoking it reports a missing receipt with the captured exception, so a null exception reaches
 * the callback as no receipt and no error.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class GamebaseToastIapRequestPurchaseClosure2x3(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val newException: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(
            null,
            newException
        )
    }
}
