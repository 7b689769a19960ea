/*
 * Holds a callback and a precheck error so the purchasable-item request can report that failure
 * later as a no-argument action.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class GamebaseToastIapRequestItemListPurchasableInternalClosure1x1(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val checkException: GamebaseException?
) : () -> Unit {
    /**
     * The item list is always null here.
     */
    override fun invoke() {
        callback.onCallback(null, checkException)
    }
}
