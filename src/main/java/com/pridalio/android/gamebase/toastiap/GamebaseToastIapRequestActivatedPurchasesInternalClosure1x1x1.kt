/*
 * Turns the two-argument activated-purchases callback into a coroutine result by resuming a
 * waiting continuation.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 활성 구매 조회 결과를 연속으로 전달합니다.
 */
internal class GamebaseToastIapRequestActivatedPurchasesInternalClosure1x1x1(
    private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>
) : (List<PurchasableReceipt>?, GamebaseException?) -> Unit {
    /**
     * Both values pass through unchanged, nulls included; it must be invoked only once, because
     * resuming again throws.
     */
    override fun invoke(receipts: List<PurchasableReceipt>?, exception: GamebaseException?) {
        continuation.resume(receipts to exception)
    }
}
