/*
 * Wraps a purchase callback so that invoking it later reports no receipt along with the stored
 * exception, which may itself be null.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class GamebaseToastIapRequestPurchaseClosure2x1(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val checkException: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(null, checkException)
    }
}
