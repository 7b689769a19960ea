/*
 * Receives the WebSocket reply to a products-by-market-item-ID request and resumes a suspended
 * coroutine with a Result2. The result is either a failure carrying a GamebaseException or a
 * success carrying the parsed product list. Checks run in a fixed order: transport error, missing
 * response, unsuccessful response, then parsing. Each branch returns right after resuming, so the
 * continuation is resumed once.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.purchase.request.ProductsByMarketItemRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 마켓 아이템 ID로 상품 목록을 조회한 응답을 연속으로 전달합니다.
 */
internal class MarketIdProductsCallback(
    private val marketItemId: String?,
    private val continuation: Continuation<Result2<GamebaseException, List<GamebaseToastIap.GamebaseProduct>?>>,
    private val request: ProductsByMarketItemRequest
) : ResponseCallback {
    override fun onResponse(webSocket: WebSocket, resultJson: WebSocketResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getProductsWithMarketItemIdRequest($marketItemId) : $resultJson")
        // The !! relies on isFailure() being true only for a non-null exception.
        if (exception.isFailure()) {
            continuation.resume(Result2.failure(exception!!))
            return
        }
        if (resultJson == null) {
            continuation.resume(Result2.failure(webSocketNullError))
            return
        }
        // A failure reported by the server becomes a GamebaseException tagged with this request's
        // apiId.
        if (!resultJson.isSuccessful()) {
            continuation.resume(
                Result2.failure(
                    resultJson.toGamebaseException(
                        "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                        request.apiId
                    )
                )
            )
            return
        }
        // If parsing yields null, success is still reported, with a null list rather than a
        // failure.
        val response = GamebaseToastIap.GamebaseProductListResponse.from(resultJson.toString())
        continuation.resume(Result2.success(response?.products))
    }
}
