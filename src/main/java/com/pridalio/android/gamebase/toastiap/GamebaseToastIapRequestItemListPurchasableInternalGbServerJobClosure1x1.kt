/*
 * Suspending job that fetches the Gamebase product list over the WebSocket for the
 * purchasable-item request and returns the products or an error as a Pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import kotlinx.coroutines.CoroutineScope

internal class GamebaseToastIapRequestItemListPurchasableInternalGbServerJobClosure1x1(
    private val iap: GamebaseToastIap,
    private val webSocket: WebSocketManager?,
    private val requestItemType: GamebaseToastIap.RequestItemType
) : suspend (CoroutineScope) -> Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?> {
    /**
     * The !! throws NullPointerException when no WebSocketManager was supplied, so callers must
     * pass one.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?> =
        iap.requestGamebaseProducts(webSocket!!, requestItemType)
}
