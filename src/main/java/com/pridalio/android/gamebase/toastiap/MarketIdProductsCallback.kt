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
 * 마켓 아이템 ID로 상품 목록을 조회한 응답을 연속으로 전달합니다.
 */
internal class MarketIdProductsCallback(
    private val marketItemId: String,
    private val continuation: Continuation<Either<GamebaseException, List<GamebaseToastIap.GamebaseProduct>?>>,
    private val request: IapRequests.GetProductsWithMarketItemId
) : WebSocketCallback {
    /**
     * Resumes once per response; failures take priority in order: exception, missing body, then
     * server result code.
     */
    override fun onResponse(protocol: Protocol, resultJson: WebSocketResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getProductsWithMarketItemIdRequest($marketItemId) : $resultJson")
        if (exception.isFailure()) {
            continuation.resume(Either.failure(exception))
            return
        }
        if (resultJson == null) {
            continuation.resume(Either.failure(webSocketNullError))
            return
        }
        // A non-success server result is converted into the failure value, tagged with this class
        // name and the request's API id.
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
        // Only valid products are returned here; a parse failure yields success with a null list,
        // not an error.
        val response = GamebaseToastIap.GamebaseProductListResponse.fromJson(resultJson.toString())
        continuation.resume(Either.success(response?.products))
    }
}
