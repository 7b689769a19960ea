/*
 * Starts one async job per purchase in the caller's scope, each run by a
 * GamebaseToastIapToFilledIdWithExceptionClosure2x1x1 sharing the same iap, store code and web
 * socket, then awaits them all; results keep input order and a null list gives an empty one.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchaseIdentifiable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 목록의 각 항목을 비동기로 처리한 뒤 모든 결과를 기다립니다.
 */
internal class GamebaseToastIapToFilledIdWithExceptionClosure2<T : PurchaseIdentifiable>(
    private val purchases: List<T>?,
    private val iap: GamebaseToastIap,
    private val storeCode: String,
    private val webSocket: WebSocketManager
) : suspend (CoroutineScope) -> List<Pair<T?, GamebaseException?>> {

    override suspend fun invoke(scope: CoroutineScope): List<Pair<T?, GamebaseException?>> {
        return purchases.orEmpty().map {
            scope.async(block = GamebaseToastIapToFilledIdWithExceptionClosure2x1x1(iap, storeCode, it, webSocket))
        }.awaitAll()
    }
}
