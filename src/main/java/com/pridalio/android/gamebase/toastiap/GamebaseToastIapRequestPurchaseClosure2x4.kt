/*
 * Defers a failed purchase report: invoking it unwraps the failure value held in a stored Result2
 * and passes it to the callback with a null receipt.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.util.Result2

internal class GamebaseToastIapRequestPurchaseClosure2x4(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val result: Result2<GamebaseException, GamebaseToastIap.GamebaseProduct?>
) : () -> Unit {
    /**
     * The cast throws ClassCastException when the result is a Success, so build this only from a
     * Fail.
     */
    override fun invoke() {
        // The result is expected to be a failure here.
        callback.onCallback(
            null,
            (result as Result2.Fail).value
        )
    }
}
