/*
 * Completes a receipt's identifiers when gamebaseToastIap flags its store code and product id
 * through isAmazonWithEmptyValue. It fills a missing user id from the logged-in user, fetches
 * products over the web socket for the receipt's market item id, and copies the first match's
 * product id onto the receipt. The receipt is modified in place. A failed lookup is logged and
 * returned as the exception with no receipt.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchaseIdentifiable
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.purchaseStabilityCodeFuncWithException
import kotlinx.coroutines.CoroutineScope

internal class GamebaseToastIapToFilledIdWithExceptionClosure2x1x1<T : PurchaseIdentifiable>(
    private val gamebaseToastIap: GamebaseToastIap,
    private val storeCode: String,
    private val receipt: T,
    private val webSocket: WebSocketManager
) : suspend (CoroutineScope) -> Pair<T?, GamebaseException?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<T?, GamebaseException?> {
        // Unflagged receipts return unchanged with no network lookup.
        if (!gamebaseToastIap.isAmazonWithEmptyValue(storeCode, receipt.gamebaseProductId)) {
            return receipt to null
        }

        // This runs before the lookup, so the shared receipt keeps the filled user id even if the
        // lookup later fails.
        if (receipt.userId.isNullOrEmpty()) {
            // Fall back to the currently logged-in user.
            receipt.userId = Gamebase.getUserID()
        }

        // Look up the Gamebase product that matches the receipt's market item id.
        val gamebaseProduct = gamebaseToastIap.requestGamebaseProductList(webSocket, receipt.marketItemId)

        // with(gamebaseToastIap) brings the member extension firstOrFail into scope, and the
        // labelled this picks this closure's fields.
        val r = with(gamebaseToastIap) {
            gamebaseProduct.firstOrFail(
                this@GamebaseToastIapToFilledIdWithExceptionClosure2x1x1.storeCode,
                this@GamebaseToastIapToFilledIdWithExceptionClosure2x1x1.receipt.marketItemId
            )
        }

        return when (r) {
            is Result2.Success -> {
                receipt.gamebaseProductId = r.value.gamebaseProductId
                receipt to null
            }
            is Result2.Fail -> {
                purchaseStabilityCodeFuncWithException(
                    "List<PurchasableReceiptBase>?.toFilledIdWithException",
                    r.value.message,
                    r.value
                )
                // The caller gets no receipt here, though the receipt object may already carry the
                // filled user id.
                null to r.value
            }
        }
    }
}
