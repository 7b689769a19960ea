/*
 * Connects a WebSocket response callback back to a suspended logout coroutine. Each onResponse
 * call resumes the continuation once, with one of three values: the transport exception, an error
 * built from an unsuccessful response, or null when logout succeeded.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.auth.AuthErrorFactory
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LogoutResponseListener(private val continuation: Continuation<GamebaseException?>): ResponseCallback {

    override fun onResponse(
        webSocket: WebSocket, response: WebSocketResponse?, e: GamebaseException?
    ) {
        // A transport exception takes priority, and the response is not examined at all.
        if (e != null) {
            continuation.resume(e)
            return
        }

        Validate.checkNotNull(response, "response")

        if (!response!!.isSuccessful) {
            Logger.v(
                "AuthLogout",
                "Request logout failed (" + response.rawResponse + ")"
            )

            // Builds the error from the failed response and tags it with this class path and the
            // "logout" API name.
            val exception = AuthErrorFactory.fromResponse(
                "com.pridalio.android.gamebase.auth.logout.AuthLogout", "logout", response
            )

            continuation.resume(exception)
            // Returning right after resume matters: a second resume of a suspendCoroutine
            // continuation throws IllegalStateException.
            return
        }

        Logger.d("AuthLogout", "Request logout successful")
        // Null signals success to LogoutRequester.logout and to any callback given to
        // logoutWithCallback.
        continuation.resume(null)
    }
}
