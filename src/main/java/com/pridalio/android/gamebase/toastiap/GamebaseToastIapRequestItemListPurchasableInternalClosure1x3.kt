/*
 * Deferred action that fails the purchasable-item request with the error captured from the IAP SDK
 * product lookup.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class GamebaseToastIapRequestItemListPurchasableInternalClosure1x3(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val iapSdkException: GamebaseException?
) : () -> Unit {
    /**
     * Passes a null list together with the stored error, which may be null.
     */
    override fun invoke() {
        callback.onCallback(null, iapSdkException)
    }
}
