/*
 * Handles the WebSocket reply to a product-by-ID request and resumes a waiting coroutine with a
 * Result2 that holds either a GamebaseException or the parsed product. It checks for a transport
 * error, a missing response and an unsuccessful response, in that order, before parsing. Every
 * branch returns after its resume, so the continuation is resumed only once.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.purchase.request.ProductByIdRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 단일 상품 상세 요청 응답을 연속으로 전달합니다.
 */
internal class ProductCallback(
    private val productId: String,
    private val continuation: Continuation<Result2<GamebaseException, GamebaseToastIap.GamebaseProduct?>>,
    private val request: ProductByIdRequest
) : ResponseCallback {
    override fun onResponse(webSocket: WebSocket, resultJson: WebSocketResponse?, exception: GamebaseException?) {
        // productId is used only in this log line.
        Logger.v("GamebaseToastIap", "getProductWithGamebaseProductIdRequest($productId) : $resultJson")
        if (exception.isFailure()) {
            continuation.resume(Result2.failure(exception!!))
            return
        }
        if (resultJson == null) {
            continuation.resume(Result2.failure(webSocketNullError))
            return
        }
        // The error is built from the response and this request's apiId.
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
        // A null parse result or a missing product still resumes as success, with null.
        val result = GamebaseToastIap.GamebaseProductResponse.from(resultJson.toString())
        continuation.resume(Result2.success(result?.product))
    }
}
