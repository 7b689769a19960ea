/*
 * Passes an update-terms websocket reply to a suspended caller by resuming the continuation with a
 * GamebaseException, where null means success. A transport exception is checked first. A missing
 * response then maps to the shared nullResponseError, and an unsuccessful response is converted
 * using the request's API id. Only a successful response resumes with null.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.terms.request.UpdateTermsRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class UpdateTermsCallback(
    private val continuation: Continuation<GamebaseException?>,
    private val request: UpdateTermsRequest
) : ResponseCallback {
    override fun onResponse(webSocket: WebSocket, response: WebSocketResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseTerms", "UpdateTermsRequest() response : $response")

        // Return here so the continuation is not resumed a second time below.
        if (exception.isFailure()) {
            continuation.resume(exception)
            return
        }
        if (response == null) {
            continuation.resume(nullResponseError)
        } else if (response.isSuccessful.not()) {
            continuation.resume(response.toGamebaseException("com.pridalio.android.gamebase.terms.GamebaseTerms", request.getApiId()))
        } else {
            continuation.resume(null)
        }
    }
}
