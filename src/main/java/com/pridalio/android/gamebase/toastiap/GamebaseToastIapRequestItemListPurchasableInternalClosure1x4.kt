/*
 * Deferred action that delivers the final product list to the purchasable-item request's callback.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class GamebaseToastIapRequestItemListPurchasableInternalClosure1x4(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val resultProducts: List<PurchasableItem>
) : () -> Unit {
    /**
     * On this success path the list is never null and the error argument is always null.
     */
    override fun invoke() {
        callback.onCallback(resultProducts, null)
    }
}
