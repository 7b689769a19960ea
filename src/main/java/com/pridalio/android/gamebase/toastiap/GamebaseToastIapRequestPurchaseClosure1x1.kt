/*
 * Deferred action that fails a purchase request with the error found by a precheck.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class GamebaseToastIapRequestPurchaseClosure1x1(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val checkException: GamebaseException?
) : () -> Unit {
    /**
     * No receipt is delivered, only the stored error.
     */
    override fun invoke() {
        callback.onCallback(null, checkException)
    }
}
