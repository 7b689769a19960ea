package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * An IdP adapter as AuthProviderManager drives it: the guest provider built in, the others found
 * by reflection. Members with a body are the ones an adapter may leave out.
 */
interface AuthProvider {
    val userId: String?

    /** Must equal the SDK version, or the manager refuses the adapter. */
    val adapterVersion: String?

    val isInitialized: Boolean
        get() = getInitializationError() == null

    val cachedAuthCredentials: AuthProviderCredential?
        get() = null

    /**
     * A failure here is kept for getInitializationError, which both isInitialized and the manager
     * read.
     */
    fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration)

    /** The error initialize recorded, or null; the manager refuses login and logout while set. */
    fun getInitializationError(): GamebaseException?

    fun getProviderName(): String?

    fun getAccessToken(): String? = null

    fun getProfile(): AuthProviderProfile? = null

    /** Whether a token login may reuse this IdP's session; an adapter with none to lose says yes. */
    fun isLoggedIn(): Boolean = true

    /**
     * Defaults to adapterVersion, so an adapter that sets only that reports the same version
     * through both.
     */
    fun getVersion(): String? = adapterVersion

    fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: LoginCallback?)

    /**
     * activity is nullable here, unlike login and withdraw, so an adapter's logout must work
     * without one.
     */
    fun logout(activity: Activity?, logoutCallback: LogoutCallback?)

    fun withdraw(activity: Activity, withdrawCallback: WithdrawCallback?)

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)

    interface LoginCallback {
        fun onSuccess(credential: AuthProviderCredential, profile: AuthProviderProfile?)

        fun onCancel(data: Intent?)

        fun onFail(exception: GamebaseException)
    }

    interface LogoutCallback {
        fun onSuccess()

        fun onCancel()

        fun onError(exception: GamebaseException)
    }

    interface WithdrawCallback {
        fun onSuccess()

        fun onCancel()

        fun onError(exception: GamebaseException)
    }
}
