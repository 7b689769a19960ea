package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.protocol.Protocol
import com.pridalio.android.gamebase.base.result.Either
import com.pridalio.android.gamebase.request.IapRequests
import com.pridalio.android.gamebase.websocket.WebSocketCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 단일 상품 상세 요청 응답을 연속으로 전달합니다.
 */
internal class ProductCallback(
    private val productId: String,
    private val continuation: Continuation<Either<GamebaseException, GamebaseToastIap.GamebaseProduct?>>,
    private val request: IapRequests.GetProductWithGamebaseProductId
) : WebSocketCallback {
    /**
     * Each failure path resumes with Either.failure and returns, so the continuation is resumed
     * once only.
     */
    override fun onResponse(protocol: Protocol, resultJson: WebSocketResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getProductWithGamebaseProductIdRequest($productId) : $resultJson")
        if (exception.isFailure()) {
            continuation.resume(Either.failure(exception))
            return
        }
        if (resultJson == null) {
            continuation.resume(Either.failure(webSocketNullError))
            return
        }
        // The server's non-success result becomes the failure, carrying this class name and the
        // request's API id.
        if (!resultJson.isSuccess()) {
            continuation.resume(
                Either.failure(
                    resultJson.toGamebaseException(
                        "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                        request.apiId()
                    )
                )
            )
            return
        }
        // A payload that cannot be parsed, or lacks a product, resumes as success with null rather
        // than as a failure.
        val result = GamebaseToastIap.GamebaseProductResponse.fromJson(resultJson.toString())
        continuation.resume(Either.success(result?.product))
    }
}
