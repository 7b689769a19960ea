/*
 * Adapts the callback for the not-consumed purchases query so that a suspended coroutine receives
 * its receipts and error together as a Pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 소비되지 않은 구매 조회 결과를 연속으로 전달합니다.
 */
internal class GamebaseToastIapRequestItemListOfNotConsumedInternalClosure1x1x1(
    private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>
) : (List<PurchasableReceipt>?, GamebaseException?) -> Unit {
    /**
     * Resumes with the values as given; a second invoke would throw IllegalStateException.
     */
    override fun invoke(receipts: List<PurchasableReceipt>?, exception: GamebaseException?) {
        continuation.resume(receipts to exception)
    }
}
