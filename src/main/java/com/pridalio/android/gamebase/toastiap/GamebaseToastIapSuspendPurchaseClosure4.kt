/*
 * Works like the item-sequence purchase bridge, but is keyed by market item id and Gamebase
 * product id, with the optional developer payload passed through as is. Invoking it suspends until
 * the purchase callback returns receipt and exception, paired.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class GamebaseToastIapSuspendPurchaseClosure4(
    private val purchasable: GamebaseToastPurchasable,
    private val activity: Activity,
    private val storeCode: String,
    private val marketItemId: String,
    private val gamebaseProductId: String,
    private val gamebasePayload: JSONObject,
    private val developerPayload: String?
) : suspend (CoroutineScope) -> Pair<PurchasableReceipt?, GamebaseException?> {
    /**
     * A second callback call would throw, because a suspendCoroutine continuation resumes only
     * once.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<PurchasableReceipt?, GamebaseException?> =
        suspendCoroutine { continuation ->
            purchasable.purchase(
                activity,
                storeCode,
                marketItemId,
                gamebaseProductId,
                gamebasePayload,
                developerPayload
            ) { pr, e ->
                continuation.resume(pr to e)
            }
        }
}
