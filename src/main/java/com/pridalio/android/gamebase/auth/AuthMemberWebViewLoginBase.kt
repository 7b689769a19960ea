/*
 * Logs in through a WebView activity and turns that activity's result into provider credentials.
 * initialize must run first, because it records the service code that login uses in the query, the
 * title and the token map. login stores the callback, builds a URL from the configured gamebase
 * URL and starts the activity. onActivityResult reports to that callback once and then clears it.
 * logout and withdraw only drop the stored credentials.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginKeys
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ParameterVerifier
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger
import java.net.URI
import java.util.Locale

abstract class AuthMemberWebViewLoginBase : AuthProvider {
    /**
     * Set by login and cleared after one result or after a URL failure; while it is null,
     * onActivityResult ignores incoming results.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null

    /**
     * Initialization error from initialize, or one a subclass sets through setError.
     */
    private var error: GamebaseException? = null
    /**
     * Provider name taken in initialize; it stays null until then.
     */
    private var serviceCode: String? = null
    /**
     * Credential from the last successful login; logout and withdraw reset it to null.
     */
    private var credentials: AuthProviderCredential? = null

    override val userId: Nothing?
        get() {
            return null
        }

    override val cachedAuthCredentials: Nothing?
        get() {
            return null
        }

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize()")

        // A non-null result counts as failure: initialize returns early and serviceCode stays
        // unset.
        error = ParameterVerifier.validateNotNull(applicationContext, "applicationContext")
        if (null != error) {
            return
        }

        error = ParameterVerifier.validateNotNull(authProviderConfiguration, "authProviderConfiguration")
        if (null != error) {
            return
        }

        serviceCode = authProviderConfiguration.getProviderName()
    }

    override fun getInitializationError(): GamebaseException? {
        return error
    }

    protected fun setError(error: GamebaseException?) {
        this.error = error
    }

    override fun getAccessToken(): String? {
        // Prefers the access token, then the authorization code; null before any login, after
        // logout, or when neither is present.
        return credentials?.getAccessToken() ?: credentials?.getAuthorizationCode()
    }

    /**
     * Subclasses can override this to launch a different activity; login reads it once per call.
     */
    open val activityClass: Class<*>
        get() = MemberWebViewLoginActivity::class.java

    protected fun getError(): GamebaseException? {
        return error
    }

    protected fun getServiceCode(): String? {
        return serviceCode
    }

    override fun getProviderName(): String? {
        return serviceCode
    }

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "login()")

        // Stored before the URL is parsed, so the failure branch below can report to it and clear
        // it.
        this.loginCallback = loginCallback

        val activityClass = this.activityClass
        val intent = Intent(activity, activityClass)

        // Values go in through string templates, so a null serviceCode is sent as the text "null".
        // A LinkedHashMap keeps insertion order, so optional keys follow these three.
        var queryParams = mutableMapOf<String, Any?>(
            "socialNetworkingServiceCode" to serviceCode,
            "clientId" to authProviderConfiguration.getClientId(),
            "svcUrl" to "gamebase://toast.gamebase/auth"
        )

        authProviderConfiguration.getTokenKind()?.let {
            queryParams["tokenKind"] = it
        }

        // hangamejp and hangamejp_email add isMobile=true, and appleid adds a sub code; any other
        // service adds nothing.
        when (getServiceCode()) {
            "hangamejp" -> {
                queryParams["isMobile"] = true
            }

            "appleid" -> {
                queryParams["socialNetworkingServiceSubCode"] = "sign_in_with_apple_js"
            }

            "hangamejp_email" -> {
                queryParams["isMobile"] = true
            }
        }

        // Each entry becomes "&k=v", and the fold strips the first '&'. For example, {a=1, b=2}
        // gives "a=1" and then "a=1&b=2"; an empty map gives "".
        val query = queryParams.map { "&${it.key}=${it.value}" }.fold("") { acc, cur ->
            if (acc.isEmpty()) cur.substring(1) else acc + cur
        }

        // A null gamebase URL throws from !! and a malformed one throws URISyntaxException. Both
        // are caught: the callback fails, no activity starts, and the callback is cleared.
        val loginUri: URI = try {
            URI(authProviderConfiguration.getGamebaseUrl()!!)
        } catch (e: Exception) {
            loginCallback?.apply {
                val errorMessage = "[$serviceCode] 'loginUrls.gamebaseUrl' is not exist in launchingInfo."
                onFail(GamebaseError.newError(
                    DOMAIN,
                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                    GamebaseException(DOMAIN, -1, errorMessage)))
            }
            this.loginCallback = null
            return
        }

        // Keeps only the scheme, authority and path of the configured URL, replacing its query
        // with the built one and dropping any fragment. This URI constructor quotes characters
        // that are illegal in each component.
        val uri = URI(loginUri.scheme, loginUri.authority, loginUri.path, query, null)

        // With no configured title, "appleid" gives "APPLEID Login" and a null code gives
        // "GAMEBASE Login". Locale.ROOT keeps the uppercasing independent of the device locale.
        val title = authProviderConfiguration.getTitle() ?: "${serviceCode?.uppercase(Locale.ROOT) ?: "GAMEBASE"} Login"
        // These literal keys equal the values in MemberWebViewLoginKeys that the activity reads.
        intent.putExtra("title", title)
        authProviderConfiguration.getTitleBgColor()?.let { intent.putExtra("titleBgColor", it) }
        authProviderConfiguration.getTitleTextColor()?.let { intent.putExtra("titleTextColor", it) }
        intent.putExtra("url", uri.toString())
        // Equals the svcUrl sent in the query; the activity finishes on any navigation whose URL
        // starts with it.
        intent.putExtra("serviceCallbackUrl", "gamebase://toast.gamebase/auth")

        // The result returns through onActivityResult, which acts only on this request code.
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOGIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Read into a local so the branches below use one callback even after the field is
        // cleared.
        val loginCallback = this.loginCallback
        if (loginCallback == null) {
            Logger.v(TAG, "[$serviceCode] login callback is null. Do not proceed further sign-in process.")
            return
        }

        when (requestCode) {
            ACTIVITY_REQUEST_CODE_LOGIN -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val authSession = intent?.getStringExtra(MemberWebViewLoginKeys.AUTH_SESSION)
                        val accessToken = intent?.getStringExtra(MemberWebViewLoginKeys.ACCESS_TOKEN)
                        val authCode = intent?.getStringExtra(MemberWebViewLoginKeys.AUTH_CODE)
                        // A session or an access token is required; an auth code alone fails this
                        // check.
                        if (authSession.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                            val errorMessage = "$TAG finished with success, but 'authSession' or 'accessToken' or 'authCode' is not exist."
                            loginCallback.onFail(
                                GamebaseError.newError(
                                    DOMAIN,
                                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                                    GamebaseException(DOMAIN, -1, errorMessage)))
                            return
                        }

                        // Requires serviceCode from initialize; if it is still null, !! throws
                        // here.
                        val tokenMap = mutableMapOf<String, Any>(PROVIDER_NAME to serviceCode!!)
                        when (serviceCode) {
                            "appleid" -> {
                                tokenMap[SUB_CODE] = "sign_in_with_apple_js"
                            }
                        }
                        // Only null values are skipped, so an empty session is still stored when a
                        // non-empty token passed the check above.
                        authSession?.let {
                            tokenMap[MEMBER_ONE_TIME_SESSION] = it
                            Logger.v(TAG, "authSession received")
                        }
                        accessToken?.let {
                            tokenMap[ACCESS_TOKEN] = it
                            Logger.v(TAG, "accessToken received")
                        }
                        authCode?.let {
                            tokenMap[AUTHORIZATION_CODE] = it
                            Logger.v(TAG, "authCode received")
                        }

                        // Stored before onSuccess, so getAccessToken already answers inside the
                        // callback.
                        val authCredentials = AuthProviderCredential(tokenMap).also {
                            credentials = it
                        }
                        loginCallback.onSuccess(authCredentials, null)
                    }
                    Activity.RESULT_CANCELED -> {
                        // The activity's close and back paths put the login URL in this intent
                        // when it is known.
                        loginCallback.onCancel(intent)
                    }
                    else -> {
                        // Covers any other code, such as RESULT_FIRST_USER from the activity's
                        // error path; the returned error JSON is parsed and the login URL is
                        // copied onto the error.
                        loginCallback.onFail(GamebaseError.newError(
                            DOMAIN,
                            GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                            GamebaseException.from(intent?.getStringExtra(
                                MemberWebViewLoginKeys.ERROR_JSON_STRING))).also {
                            if (intent != null && intent.hasExtra(MemberWebViewLoginKeys.LOGIN_URL)) {
                                it.putExtra(MemberWebViewLoginKeys.LOGIN_URL, intent.getStringExtra(MemberWebViewLoginKeys.LOGIN_URL))
                            }
                        })
                    }
                }

                // Cleared after any result for this request code, so a repeated delivery is
                // ignored; results with other request codes leave the login pending.
                this.loginCallback = null
            }
        }
    }

    /**
     * Reports true even when initialize recorded an error; that error is visible only through
     * getInitializationError.
     */
    override val isInitialized: Boolean
        get() = true

    /**
     * Clears only the local credentials and reports success synchronously; the activity is not
     * used.
     */
    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")
        credentials = null

        logoutCallback?.onSuccess()
    }

    /**
     * Like logout, it only clears local credentials and reports success at once.
     */
    override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {
        Logger.d(TAG, "withdraw()")
        credentials = null

        withdrawCallback?.onSuccess()
    }

    companion object {
        const val TAG = "AuthMemberWebViewLoginBase"

        private const val DOMAIN = "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase"

        /**
         * Tags the launch in login and is matched in onActivityResult.
         */
        private const val ACTIVITY_REQUEST_CODE_LOGIN = 38503

        /**
         * Keys of the map passed to AuthProviderCredential.
         */
        private const val MEMBER_ONE_TIME_SESSION = "member_one_time_session"
        private const val ACCESS_TOKEN = "access_token"
        private const val AUTHORIZATION_CODE = "authorization_code"
        private const val PROVIDER_NAME = "provider_name"
        private const val SUB_CODE = "sub_code"
    }
}
