/*
 * Adapts a product details callback that supplies two item lists and an exception into one
 * coroutine result, where the request type decides whether the second list is merged in.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GamebaseToastIapSuspendIAPRequestProductDetailsClosure2x1(
    private val requestType: GamebaseToastIap.RequestItemType,
    private val continuation: Continuation<Pair<List<PurchasableItem>?, GamebaseException?>>
) : (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit {
    override fun invoke(
        p1: List<PurchasableItem>?,
        p2: List<PurchasableItem>?,
        p3: GamebaseException?,
    ) {
        // Null lists become empty, so the resumed list is never null, even on failure; with ALL,
        // p1 null and p2 of 2 items gives 2 items.
        var itemList = (p1 ?: emptyList())

        // ALL also appends the second list to the first one.
        when (requestType) {
            GamebaseToastIap.RequestItemType.ONLY_VALID -> {}
            GamebaseToastIap.RequestItemType.ALL -> {
                itemList += (p2 ?: emptyList())
            }
        }
        continuation.resume(itemList.toList() to p3)
    }
}
