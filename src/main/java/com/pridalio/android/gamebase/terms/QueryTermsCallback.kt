/*
 * Turns the single websocket reply to a terms query into the result of a suspended call by
 * resuming the captured continuation once, with either an error or the reply text. Checks run in a
 * fixed order: transport exception, then missing response, then unsuccessful response, then
 * conversion to text. The first check that applies ends the call.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.terms.request.QueryTermsRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class QueryTermsCallback(
    private val continuation: Continuation<Result2<GamebaseException?, String>>,
    private val request: QueryTermsRequest
) : ResponseCallback {
    override fun onResponse(webSocket: WebSocket, response: WebSocketResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseTerms", "QueryTermsRequest() response : $response")

        // Each branch returns right after resuming, because resuming a continuation a second time
        // throws.
        if (exception.isFailure()) {
            continuation.resume(Result2.failure(exception))
            return
        }
        if (response == null) {
            continuation.resume(Result2.failure(nullResponseError))
            return
        }
        if (response.isSuccessful.not()) {
            // An unsuccessful reply becomes an exception built from the response, the terms class
            // name and this request's API id.
            continuation.resume(Result2.failure(response.toGamebaseException("com.pridalio.android.gamebase.terms.GamebaseTerms", request.getApiId())))
            return
        }

        try {
            // The success value is the whole response rendered by toString, not one extracted
            // field. Any exception here is reported as UI_UNKNOWN_ERROR instead.
            val data = response.toString()
            continuation.resume(Result2.success(data))
        } catch (e: Exception) {
            continuation.resume(Result2.failure(GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.terms.GamebaseTerms",
                GamebaseError.UI_UNKNOWN_ERROR,
                "The 'terms' key is not exist in response."
            )))
        }
    }
}
