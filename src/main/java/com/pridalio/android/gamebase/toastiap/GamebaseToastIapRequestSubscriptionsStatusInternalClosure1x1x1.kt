/*
 * Bridges a two-argument subscription status callback into a coroutine by resuming the captured
 * continuation with the list and the exception paired as one value.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GamebaseToastIapRequestSubscriptionsStatusInternalClosure1x1x1(
    private val continuation: Continuation<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>>
) : (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit {
    override fun invoke(
        p1: List<PurchasableSubscriptionStatus>?,
        p2: GamebaseException?
    ) {
        // Resuming a continuation from suspendCoroutine a second time throws, so this closure
        // should run once.
        continuation.resume(
            p1 to p2
        )
    }
}
