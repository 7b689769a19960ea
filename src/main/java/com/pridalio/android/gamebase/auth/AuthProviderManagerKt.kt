/*
 * Sends a logout or withdraw request to every named identity provider at once inside the app
 * scope, waits for all of them, logs each provider that reported an error, then reports completion
 * to the caller. Each provider's callback is turned into a suspended result paired with the
 * provider name, so one failure does not stop the other providers.
 */
@file:JvmName("AuthProviderManagerKt")

package com.pridalio.android.gamebase.auth

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.AppScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "AuthProviderManagerKt"

internal fun AuthProviderManager.logoutAllIdPs(
    activity: Activity?,
    providers: Set<String>,
    callback: GamebaseCallback?
) {
    AppScope.launch("AuthProviderManagerKt.idPLogout") {
        val logoutContinuations = providers.map { providerName ->
            async {
                // Suspends until logout invokes the callback, giving a pair of the provider name
                // and its error, which is null on success.
                suspendCoroutine { continuation ->
                    logout(activity, providerName, object : GamebaseCallback {
                        override fun onCallback(e: GamebaseException?) {
                            continuation.resume(Pair(providerName, e))
                        }
                    })
                }
            }
        }.awaitAll()
        logoutContinuations
            .filter { it.second != null }
            .forEach { logoutFailure ->
                Logger.v(TAG, "idPLogout(${logoutFailure.first}) Failed : ${logoutFailure.second}")
            }
        // Failures are only logged, so the callback always receives null, even when every provider
        // failed; an empty provider set reaches this line right away.
        callback?.onCallback(null)
    }
}

/**
 * Uses the same approach as logoutAllIdPs, but calls withdraw and requires a non-null activity.
 */
internal fun AuthProviderManager.withdrawAllIdPs(
    activity: Activity,
    providers: Set<String>,
    callback: GamebaseCallback?
) {
    AppScope.launch("AuthProviderManagerKt.idPWithdraw") {
        val withdrawContinuations = providers.map { providerName ->
            async {
                suspendCoroutine { continuation ->
                    withdraw(activity, providerName, object : GamebaseCallback {
                        override fun onCallback(e: GamebaseException?) {
                            continuation.resume(Pair(providerName, e))
                        }
                    })
                }
            }
        }.awaitAll()
        withdrawContinuations
            .filter { it.second != null }
            .forEach { withdrawFailure ->
                Logger.v(TAG, "idPWithdraw(${withdrawFailure.first}) Failed : ${withdrawFailure.second}")
            }
        callback?.onCallback(null)
    }
}
