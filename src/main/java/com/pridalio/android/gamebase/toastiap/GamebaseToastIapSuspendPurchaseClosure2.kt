/*
 * Turns the item-sequence purchase call of a GamebaseToastPurchasable into a suspending function.
 * Invoking it starts the purchase with the stored activity, store code, sequence and payload. It
 * then suspends until the purchase callback fires and returns the receipt and exception as a pair.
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

internal class GamebaseToastIapSuspendPurchaseClosure2(
    private val purchasable: GamebaseToastPurchasable,
    private val activity: Activity,
    private val storeCode: String,
    private val itemSeq: Long,
    private val gamebasePayload: JSONObject
) : suspend (CoroutineScope) -> Pair<PurchasableReceipt?, GamebaseException?> {
    /**
     * The scope argument is unused; the caller resumes on whatever thread runs the callback, and
     * stays suspended if it never runs.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<PurchasableReceipt?, GamebaseException?> =
        suspendCoroutine { continuation ->
            purchasable.purchase(
                activity,
                storeCode,
                itemSeq,
                gamebasePayload
            ) { pr, e ->
                continuation.resume(pr to e)
            }
        }
}
