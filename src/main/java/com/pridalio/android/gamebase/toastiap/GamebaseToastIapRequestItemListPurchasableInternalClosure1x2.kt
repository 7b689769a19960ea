/*
 * Deferred action that fails the purchasable-item request with the error captured from the
 * Gamebase server step.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class GamebaseToastIapRequestItemListPurchasableInternalClosure1x2(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val gbServerException: GamebaseException?
) : () -> Unit {
    /**
     * Reports no items, and the captured error may itself be null.
     */
    override fun invoke() {
        callback.onCallback(null, gbServerException)
    }
}
