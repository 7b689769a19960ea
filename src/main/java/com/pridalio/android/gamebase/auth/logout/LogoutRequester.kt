/*
 * Sends a logout request over the WebSocketManager and suspends until LogoutResponseListener
 * resumes it. The result is null on success or a GamebaseException on failure. Each constructor
 * parameter defaults to null, but logout needs all of them.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.suspendCoroutine

internal class LogoutRequester(
    private val webSocket: WebSocketManager? = null,
    private val serverApiVersion: String? = null,
    private val appId: String? = null
) : Logoutable {

    /**
     * A null serverApiVersion or appId throws NullPointerException while building the request, before
     * anything is sent.
     */
    override suspend fun logout(idPCredential: String, idPCredentialSource: String): GamebaseException? {
        Logger.d("AuthLogout", "requestLogout()")

        val request = LogoutRequest(
            idPCredential, idPCredentialSource, serverApiVersion!!, appId!!
        )

        // A null webSocket throws NullPointerException here, after the request has already been
        // built.
        return suspendCoroutine { continuation ->
            webSocket!!.request(request, LogoutResponseListener(continuation))
        }
    }
}
