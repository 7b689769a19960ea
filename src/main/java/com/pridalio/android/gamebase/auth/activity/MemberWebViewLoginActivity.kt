/*
 * Shows a title bar and a WebView that loads the login URL passed in the intent, then watches each
 * navigation for the service callback URL. When a navigation starts with that prefix, its query is
 * parsed for session, token and code values. The activity then finishes with RESULT_OK and those
 * values. A load error on the login URL itself finishes with RESULT_FIRST_USER, error JSON and the
 * URL, while close and back finish with RESULT_CANCELED. url and serviceCallbackUrl are read in
 * onCreate and used later by the WebView client callbacks.
 */
package com.pridalio.android.gamebase.auth.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.ui.LoadingIndicator
import java.net.URI

open class MemberWebViewLoginActivity : Activity() {
    /**
     * Login page from the intent; it is also compared against failing URLs and returned as
     * LOGIN_URL.
     */
    private var url: String? = null
    /**
     * Prefix that marks the login result; while it is null, no navigation is intercepted.
     */
    private var serviceCallbackUrl: String? = null

    /**
     * Shown in onCreate and hidden on each finished page and on every finish path.
     */
    private var loadingIndicator: LoadingIndicator? = null

    open fun getCloseButtonIcon(): Int {
        return R.drawable.gamebase_webview_browser_close_button
    }

    /**
     * Returning null shows no indicator; every use is a safe call.
     */
    open fun createLoadingIndicator(): LoadingIndicator? {
        return LoadingIndicator()
    }

    /**
     * Installs the clients that handle redirects and errors, and enables JavaScript and DOM
     * storage for the loaded page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        webView.webViewClient = LoginWebViewClient()
        webView.webChromeClient = LoginWebChromeClient()

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = false
            useWideViewPort = true
        }
    }

    open fun onCleanup() {
    }

    private fun setupLayout() {
    }

    /**
     * Returns null when either part is empty; for example, a null url makes close or back cancel
     * with no intent.
     */
    private fun buildExtraIntent(value: String?, key: String?): Intent? {
        return if (value.isNullOrEmpty() || key.isNullOrEmpty()) {
            null
        } else {
            Intent().putExtra(key, value)
        }
    }

    /**
     * The result is set before finish() so the caller receives it.
     */
    private fun finishWithResult(resultCode: Int, intent: Intent?) {
        loadingIndicator?.hide()

        setResult(resultCode, intent)
        finish()
    }

    private fun finishCanceled(intent: Intent?) {
        finishWithResult(RESULT_CANCELED, intent)
    }

    private fun finishWithError(error: GamebaseException) {
        val intent = Intent()
        // RESULT_FIRST_USER reaches the provider's fallback branch, which reads these two extras.
        intent.putExtra(MemberWebViewLoginKeys.ERROR_JSON_STRING, error.toJsonString())
        url?.let {
            intent.putExtra(MemberWebViewLoginKeys.LOGIN_URL, it)
        }

        finishWithResult(RESULT_FIRST_USER, intent)
    }

    // Parses the query parameters of the redirected URL
    // and sends the credentials back to AuthMemberWebViewLoginBase.
    private fun parseLoginResult(loginResultUrl: String) {
        // Only the part before '?' is logged, which keeps the credential values out of the log.
        Logger.v(TAG, "Login Result : ${loginResultUrl.substringBefore('?')}")

        // For example, "cb?session=abc&token=&x" gives (session,abc), (token,"") and (x,""); limit
        // 2 keeps any later '=' inside the value. A missing query gives one pair ("","").
        val parameters = URI(loginResultUrl).query.orEmpty().split("&")
            .map {
                val keyValues = it.split("=", limit = 2)
                Pair(keyValues[0], keyValues.getOrElse(1) { "" })
            }
        // For duplicate keys, the first occurrence wins.
        val authSession = parameters.firstOrNull { it.first == "session" }?.second
        val accessToken = parameters.firstOrNull { it.first == "token" }?.second
        val authCode = parameters.firstOrNull { it.first == "code" }?.second

        // Uses the same rule as the provider: a session or token is required, so a code alone ends
        // in an error.
        when {
            !authSession.isNullOrEmpty() || !accessToken.isNullOrEmpty() -> {
                finishWithCredentials(authSession, accessToken, authCode)
            }
            else -> {
                val error = GamebaseException(DOMAIN, -1, "'Member WebView Login' one-time session or access token or one-time auth code is not exist.")
                finishWithError(error)
            }
        }
    }

    /**
     * Null values are omitted, but empty strings are still put.
     */
    private fun finishWithCredentials(authSession: String?, accessToken: String?, authCode: String?) {
        val intent = Intent()
        authSession?.let {
            Logger.v(TAG, "'Member WebView Login' one-time session received")
            intent.putExtra(MemberWebViewLoginKeys.AUTH_SESSION, it)
        }
        accessToken?.let {
            Logger.v(TAG, "'Member WebView Login' access token received")
            intent.putExtra(MemberWebViewLoginKeys.ACCESS_TOKEN, it)
        }
        authCode?.let {
            Logger.v(TAG, "'Member WebView Login' auth code received")
            intent.putExtra(MemberWebViewLoginKeys.AUTH_CODE, it)
        }

        finishWithResult(RESULT_OK, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_webview_login)

        url = intent.getStringExtra(MemberWebViewLoginKeys.URL)

        // A color extra must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise it
        // throws here.
        val navigationBar = findViewById<RelativeLayout>(R.id.navigation_bar)!!.apply {
            if (intent.hasExtra(MemberWebViewLoginKeys.TITLE_BG_COLOR)) {
                val titleBgColor = intent.getStringExtra(MemberWebViewLoginKeys.TITLE_BG_COLOR)
                setBackgroundColor(Color.parseColor(titleBgColor))
            }
        }
        val titleViewText = findViewById<TextView>(R.id.title_view)!!.apply {
            text = intent.getStringExtra(MemberWebViewLoginKeys.TITLE)

            if (intent.hasExtra(MemberWebViewLoginKeys.TITLE_TEXT_COLOR)) {
                val titleTextColor = intent.getStringExtra(MemberWebViewLoginKeys.TITLE_TEXT_COLOR)
                setTextColor(Color.parseColor(titleTextColor))
            }
        }

        // Closing cancels and returns the login URL when one is known.
        findViewById<View>(R.id.close_button)!!.setOnClickListener {
            finishCanceled(buildExtraIntent(url, MemberWebViewLoginKeys.LOGIN_URL))
        }
        findViewById<ImageView>(R.id.close_button_image)!!.apply {
            setBackgroundResource(getCloseButtonIcon())
        }

        val webView = findViewById<WebView>(R.id.webview)!!

        setupLayout()
        configureWebView(webView)

        // Created after the WebView is configured and shown before the first load starts.
        loadingIndicator = createLoadingIndicator()?.also {
            it.show(this)
        }

        // Read before loadUrl, so even the first navigation can be intercepted.
        serviceCallbackUrl = intent.getStringExtra(MemberWebViewLoginKeys.SERVICE_CALLBACK_URL)

        Logger.i(TAG, "Login URL: $url")
        Logger.i(TAG, "Service Callback URL: $serviceCallbackUrl")

        // A null or empty URL finishes with an error right away and loads nothing.
        if (url.isNullOrEmpty()) {
            val error = GamebaseException(DOMAIN, -1, "'url' is empty")
            finishWithError(error)
        } else {
            webView.loadUrl(url!!)
        }
    }

    override fun onBackPressed() {
        // Back behaves exactly like the close button.
        finishCanceled(buildExtraIntent(url, MemberWebViewLoginKeys.LOGIN_URL))
    }

    inner class LoginWebViewClient : WebViewClient() {
        // called when loading of WebView is started
        override fun onPageStarted(webview: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted($url)")

            super.onPageStarted(webview, url, favicon)
        }

        // called when loading of WebView is finished
        override fun onPageFinished(webview: WebView, url: String?) {
            Logger.d(TAG, "onPageFinished($url)")

            // The first finished page hides the indicator; later calls find it already hidden.
            loadingIndicator?.hide()

            super.onPageFinished(webview, url)
        }

        // called when there are errors in loading
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            // Each onReceivedError overload acts only on its own API range, so one error is
            // handled once; a null error maps to code -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                handleReceivedError(error?.errorCode ?: -1, error?.description.toString(), request?.url.toString())
            }
        }

        // for from API level 24 (Build.VERSION_CODES.N)
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(webview: WebView, request: WebResourceRequest): Boolean {
            // Returning true keeps the WebView from loading the callback URL, because
            // parseLoginResult has already finished the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val requestUrl = request.url.toString()
                Logger.d(TAG, "shouldOverrideUrlLoading($requestUrl)")

                serviceCallbackUrl?.let {
                    if (checkRedirectUrl(requestUrl, it)) {
                        return true
                    }
                }
            }

            return super.shouldOverrideUrlLoading(webview, request)
        }

        // for Lower than API level 23 (Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                handleReceivedError(errorCode, description, failingUrl.toString())
            }
        }

        // for Lower than API level 24 (Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(webview: WebView, requestUrl: String): Boolean {
            // Gated below API 24 so that this overload and the request overload never both process
            // one navigation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Logger.d(TAG, "shouldOverrideUrlLoading($requestUrl)")

                serviceCallbackUrl?.let {
                    if (checkRedirectUrl(requestUrl, it)) {
                        return true
                    }
                }
            }

            return super.shouldOverrideUrlLoading(webview, requestUrl)
        }

        private fun handleReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
            // Known WebViewClient codes map to a name and text; any other code, including -1,
            // becomes ERROR_NOT_DEFINED.
            val (errorCodeString, errorDescription) = when (errorCode) {
                // WebViewClient.ERROR_AUTHENTICATION: User authentication failed on server
                ERROR_AUTHENTICATION -> {
                    "ERROR_AUTHENTICATION" to "User authentication failed on server"
                }

                // WebViewClient.ERROR_BAD_URL: Malformed URL
                ERROR_BAD_URL -> {
                    "ERROR_BAD_URL" to "Malformed URL"
                }

                // WebViewClient.ERROR_CONNECT: Failed to connect to the server
                ERROR_CONNECT -> {
                    "ERROR_CONNECT" to "Failed to connect to the server"
                }

                // WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: Failed to perform SSL handshake
                ERROR_FAILED_SSL_HANDSHAKE -> {
                    "ERROR_FAILED_SSL_HANDSHAKE" to "Failed to perform SSL handshake"
                }

                // WebViewClient.ERROR_FILE: Generic file error
                ERROR_FILE -> {
                    "ERROR_FILE" to "Generic file error"
                }

                // WebViewClient.ERROR_FILE_NOT_FOUND: File not found
                ERROR_FILE_NOT_FOUND -> {
                    "ERROR_FILE_NOT_FOUND" to "File not found"
                }

                // WebViewClient.ERROR_HOST_LOOKUP: Server or proxy hostname lookup failed
                ERROR_HOST_LOOKUP -> {
                    "ERROR_HOST_LOOKUP" to "Server or proxy hostname lookup failed"
                }

                // WebViewClient.ERROR_IO: Failed to read or write to the server
                ERROR_IO -> {
                    "ERROR_IO" to "Failed to read or write to the server"
                }

                // WebViewClient.ERROR_PROXY_AUTHENTICATION: User authentication failed on proxy
                ERROR_PROXY_AUTHENTICATION -> {
                    "ERROR_PROXY_AUTHENTICATION" to "User authentication failed on proxy"
                }

                // WebViewClient.ERROR_REDIRECT_LOOP: Too many redirects
                ERROR_REDIRECT_LOOP -> {
                    "ERROR_REDIRECT_LOOP" to "Too many redirects"
                }

                // WebViewClient.ERROR_TIMEOUT: Connection timed out
                ERROR_TIMEOUT -> {
                    "ERROR_TIMEOUT" to "Connection timed out"
                }

                // WebViewClient.ERROR_TOO_MANY_REQUESTS: Too many requests during this load
                ERROR_TOO_MANY_REQUESTS -> {
                    "ERROR_TOO_MANY_REQUESTS" to "Too many requests during this load"
                }

                // WebViewClient.ERROR_UNKNOWN: Generic error
                ERROR_UNKNOWN -> {
                    "ERROR_UNKNOWN" to "Generic error"
                }

                // WebViewClient.ERROR_UNSAFE_RESOURCE: Resource load was canceled by Safe Browsing
                ERROR_UNSAFE_RESOURCE -> {
                    "ERROR_UNSAFE_RESOURCE" to "Resource load was canceled by Safe Browsing"
                }

                // WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: Unsupported authentication scheme (not basic or digest)
                ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                    "ERROR_UNSUPPORTED_AUTH_SCHEME" to "Unsupported authentication scheme (not basic or digest)"
                }

                // WebViewClient.ERROR_UNSUPPORTED_SCHEME: Unsupported URI scheme
                ERROR_UNSUPPORTED_SCHEME -> {
                    "ERROR_UNSUPPORTED_SCHEME" to "Unsupported URI scheme"
                }

                else -> {
                    "ERROR_NOT_DEFINED" to "Not defined in WebViewClient.java"
                }
            }

            // Example: "[ERROR_TIMEOUT(<code>)] Connection timed out(<description>)".
            val errorMessage = "[$errorCodeString($errorCode)] $errorDescription($description)"

            Logger.d(TAG, "onReceivedError($failingUrl): $errorMessage")

            // Only a failure of the exact login URL string ends the login; errors on sub-resources
            // or other pages are just logged.
            if (failingUrl == url) {
                finishWithError(GamebaseException(DOMAIN, errorCode, errorMessage))
            }
        }

        private fun checkRedirectUrl(requestUrl: String, serviceCallbackUrl: String): Boolean {
            return if (requestUrl.startsWith(serviceCallbackUrl, true)) {
                parseLoginResult(requestUrl)
                true
            } else {
                false
            }
        }
    }

    class LoginWebChromeClient : WebChromeClient()

    companion object {
        private const val TAG = "MemberWebViewLoginActivity"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity"
    }
}
