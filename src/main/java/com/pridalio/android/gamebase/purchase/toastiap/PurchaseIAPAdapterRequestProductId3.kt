/*
 * Maps a Gamebase item sequence number to a store product ID using two item lists from a
 * product-details request, then sends the ID or an error to the callback. The first list is
 * searched first. An item found only in the second list is reported as an invalid product. An item
 * found in neither list is reported as nonexistent. Both of these cases use error code 3, and the
 * callback runs once per call.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class PurchaseIAPAdapterRequestProductId3(
    private val callback: (String?, GamebaseException?) -> Unit,
    private val itemSeq: Long
) : (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit {

    override fun invoke(
        purchasableItems: List<PurchasableItem>?,
        purchasableItems1: List<PurchasableItem>?,
        gamebaseException: GamebaseException?
    ) {
        resolveProductId(purchasableItems, purchasableItems1, gamebaseException)
    }

    /**
     * The lists arrive in the same order as invoke's arguments; only the first one can yield a
     * product ID.
     */
    fun resolveProductId(
        purchasedItems: List<PurchasableItem>?,
        validProducts: List<PurchasableItem>?,
        requestException: GamebaseException?
    ) {
        if (requestException == null) {
            // The first item with an equal itemSeq decides the match. If its marketItemId is null
            // or empty, the search falls through to the second list; for example, itemSeq 7 whose
            // first-list entry has an empty ID is checked in the second list next.
            val productId = purchasedItems?.firstOrNull { it.itemSeq == itemSeq }?.marketItemId
            if (!productId.isNullOrEmpty()) {
                callback(productId, null)
                return
            }
            val invalidProduct = validProducts?.firstOrNull { it.itemSeq == itemSeq }?.marketItemId
            if (!invalidProduct.isNullOrEmpty()) {
                Logger.e(
                    "PurchaseIAPAdapter",
                    "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $invalidProduct"
                )
                callback(
                    null, GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter", 3,
                        "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $invalidProduct"
                    )
                )
                return
            }
            Logger.e(
                "PurchaseIAPAdapter",
                "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
            )
            callback(
                null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter", 3,
                    "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
                )
            )
        } else {
            Logger.e(
                "PurchaseIAPAdapter",
                "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : " + requestException
            )
            // A request error is logged and forwarded unchanged, so no product ID is resolved.
            callback(null, requestException)
        }
    }
}
