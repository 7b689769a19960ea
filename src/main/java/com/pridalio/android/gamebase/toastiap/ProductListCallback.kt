/*
 * Handles the WebSocket reply to a product list request and resumes a suspended coroutine with a
 * Pair of products and error, not a Result2. Errors and a missing response resume with a null
 * list. A successful reply is parsed and then filtered by the requested item type. Every branch
 * returns after resuming once.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.purchase.request.ProductsRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 상품 목록 요청 응답을 연속(continuation)으로 전달합니다.
 */
internal class ProductListCallback(
    private val type: GamebaseToastIap.RequestItemType,
    private val continuation: Continuation<Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>>,
    private val request: ProductsRequest
) : ResponseCallback {
    override fun onResponse(webSocket: WebSocket, resultJson: WebSocketResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getGamebaseProducts($type) : $resultJson")
        if (exception.isFailure()) {
            continuation.resume(null to exception)
            return
        }
        if (resultJson == null) {
            continuation.resume(null to webSocketNullError)
            return
        }
        if (!resultJson.isSuccessful()) {
            continuation.resume(
                null to resultJson.toGamebaseException(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                    request.apiId
                )
            )
            return
        }
        val products = GamebaseToastIap.GamebaseProductListResponse.from(resultJson.toString())
        // ONLY_VALID keeps only products, while ALL appends invalidProducts after them, so 3 valid
        // and 2 invalid give 5 items with the valid ones first. A null parse gives an empty list,
        // not null.
        val filtered = when (type) {
            GamebaseToastIap.RequestItemType.ONLY_VALID -> products?.products.orEmpty()
            GamebaseToastIap.RequestItemType.ALL -> {
                val valid = products?.products.orEmpty()
                val invalid = products?.invalidProducts.orEmpty()
                valid + invalid
            }
        }
        // This line is reached only when isFailure() was false, so the exception forwarded here is
        // whatever non-failure value arrived, possibly null.
        continuation.resume(filtered to exception)
    }
}
