package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.util.AppScope

/**
 * The result is null on success, otherwise the failure.
 */
interface Logoutable {

    suspend fun logout(idPCredential: String, idPCredentialSource: String): GamebaseException?

    fun logoutWithCallback(
        userId: String, accessToken: String, callback: GamebaseCallback?
    ) {
        // Returns immediately; the logout runs on AppScope and the callback, if any, runs
        // afterwards.
        AppScope.launch("Logoutable.logout") {
            val exception = logout(userId, accessToken)
            callback?.onCallback(exception)
        }
    }
}
