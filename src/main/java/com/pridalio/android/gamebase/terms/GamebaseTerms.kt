package com.pridalio.android.gamebase.terms

import android.app.Activity

import androidx.annotation.VisibleForTesting

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.token.TokenCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.terms.callback.BaseTermsCallback
import com.pridalio.android.gamebase.terms.callback.TermsCallback
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.request.QueryTermsRequest
import com.pridalio.android.gamebase.terms.request.UpdateTermsRequest

import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.suspendCoroutine

import org.json.JSONArray
import org.json.JSONObject

class GamebaseTerms(
        internal val mWebSocket: WebSocketManager,
        initialTermsSeq: Int? = null,
        initialTermsVersion: String? = null,
        initialTermsUpdatePayload: String? = null
): BaseLaunchingInfoListener(), TokenCallback {
    /**
     * Set only from launching info; when it is null or empty, `showTermsView` fails with a
     * launching server error.
     */
    private val termsUrl: AtomicReference<String?> = AtomicReference(null)
    /**
     * -1 means no sequence; it is reset to -1 after a successful update request.
     */
    internal val mTermsSeq: AtomicReference<Int> = AtomicReference(-1)
    private val termsVersion: AtomicReference<String?> = AtomicReference(null)
    /**
     * JSON text of the last update not yet accepted by the server; `onTokenReceived` does nothing
     * while it is null.
     */
    private val termsUpdatePayload: AtomicReference<String?> = AtomicReference(null)

    /**
     * A set, so adding the same listener twice keeps one entry, and iteration in `notifyListeners`
     * is not disturbed by concurrent add or remove.
     */
    private val listeners = CopyOnWriteArraySet<BaseTermsCallback>()
    /**
     * True only when the constructor was given a stored payload; a failed request with this flag
     * set clears the stored keys and notifies listeners once.
     */
    private val pendingUpdate = AtomicBoolean(false)

    /**
     * Decides whether `showTermsView` opens at all when not forced; a successful logged-in update
     * clears it, and a close redirect may set it again.
     */
    private val showTermsFlag: AtomicBoolean = AtomicBoolean(false)
    /**
     * Guards against a second terms view; it is cleared only in `onWebViewOpenFailed`.
     */
    private val webViewShowing: AtomicBoolean = AtomicBoolean(false)

    /**
     * Rejects a second `updateTerms` until the first one's callback has run.
     */
    private val isRequesting = AtomicBoolean(false)

    /**
     * Restores state saved by a previous update that could not be sent; a restored payload also
     * marks the update as pending.
     */
    init {
        initialTermsSeq?.let { mTermsSeq.set(it) }
        initialTermsVersion?.let { termsVersion.set(it) }
        initialTermsUpdatePayload?.let {
            termsUpdatePayload.set(it)
            pendingUpdate.set(true)
        }
    }

    fun addListener(listener: BaseTermsCallback) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseTermsCallback) {
        listeners.remove(listener)
    }

    fun isWebViewShowing(): Boolean {
        return webViewShowing.get()
    }

    fun clearListeners() {
        listeners.clear();
    }

    /**
     * Only listeners that also implement `TermsCallback` are told; a missing version is passed as
     * an empty string.
     */
    private fun notifyListeners(termsSeq: Int, payload: JSONObject, error: GamebaseException) {
        val version = termsVersion.get() ?: ""
        listeners.mapNotNull { it as? TermsCallback }.forEach { it.onTermsResult(termsSeq, version, payload, error) }
    }

    /**
     * Sends the update in a background coroutine. The caller's callback runs before any state is
     * changed, so a version it saves survives the success branch, which removes only the stored
     * sequence and payload.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun requestUpdateTerms(webSocket: WebSocketManager, termsSeq: Int, userId: String, payload: JSONObject, callback: GamebaseCallback? = null) {
        AppScope.launch("requestUpdateTerms()") {
            val error = suspendUpdateTermsRequest(webSocket, termsSeq, userId, payload)
            callback?.onCallback(error)

            when {
                error.isSuccess() -> {
                    PreferencesUtil.remove(TERMS_SEQUENCE)
                    PreferencesUtil.remove(TERMS_UPDATE_PAYLOAD)
                    termsUpdatePayload.set(null)
                    mTermsSeq.set(-1)
                    pendingUpdate.set(false)
                }
                // A failure for a restored update drops all three stored keys, so it will not be
                // retried, and reports it to listeners instead.
                pendingUpdate.get() -> {
                    PreferencesUtil.remove(TERMS_SEQUENCE)
                    PreferencesUtil.remove(TERMS_VERSION)
                    PreferencesUtil.remove(TERMS_UPDATE_PAYLOAD)
                    pendingUpdate.set(false)
                    notifyListeners(termsSeq, payload, error!!)
                }
            }
        }
    }

    /**
     * Bridges the callback-based web socket request into a suspend call; `UpdateTermsCallback`
     * resumes the continuation with the resulting error.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    suspend fun suspendUpdateTermsRequest(webSocket: WebSocketManager, termsSeq: Int, userId: String, payload: JSONObject) = suspendCoroutine<GamebaseException?> { continuation ->
        Logger.v(TAG, "suspendUpdateTermsRequest($userId, $payload)")
        val request = UpdateTermsRequest(termsSeq, userId, payload)
        webSocket.request(request, UpdateTermsCallback(continuation, request))
    }

    /**
     * Resumes with either a failure error or the raw response text, which `queryTerms` parses.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    suspend fun suspendQueryTermsRequest(webSocket: WebSocketManager, userId: String?) = suspendCoroutine<Result2<GamebaseException?, String>> { continuation ->
        Logger.v(TAG, "suspendQueryTermsRequest()")
        val request = QueryTermsRequest(userId)
        webSocket.request(request, QueryTermsCallback(continuation, request))
    }

    /**
     * Acts only when an update is still pending and the token carries a non-empty user ID;
     * otherwise the token is ignored.
     */
    override fun onTokenReceived(authToken: AuthToken, providerName: String?, thirdIdPCode: String?) {
        val updatePayload = termsUpdatePayload.get() ?: return

        val userId = authToken.userId ?: return
        if (userId.isEmpty()) {
            return
        }

        AppScope.launch("onAuthTokenUpdate()", block = GamebaseTermsOnAuthTokenUpdateClosure1x1(updatePayload, this, authToken))
    }

    /**
     * Each launching update overwrites both values, including the flag a close redirect may have
     * set.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.termsUrl)
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    /**
     * Builds a payload of the form
     * `{"contents":[{"termsContentSeq":1,"agreed":true},{"termsContentSeq":2,"agreed":false}]}`
     * for two contents and applies it.
     */
    fun updateTerms(termsSeq: Int, termsVersion: String, contentList: List<GamebaseTermsContent>, callback: GamebaseCallback?) {
        if (isRequesting.get()) {
            callback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.UI_TERMS_ALREADY_IN_PROGRESS_ERROR))
            return
        }
        isRequesting.set(true)

        val updateTermsPayload = JSONObject().apply {
            val contentsJson = try {
                JSONArray().apply {
                    contentList.forEach { content ->
                        put(JSONObject().apply {
                            put("termsContentSeq", content.termsContentSeq)
                            put("agreed", content.agreed)
                        })
                    }
                }
            } catch (e: Exception) {
                // If building any entry throws, the payload carries an empty contents array
                // instead of failing the call.
                JSONArray()
            }
            put("contents", contentsJson)
        }

        // The in-progress flag is released here, so it stays set until the server answers, or
        // returns at once when the update is only stored.
        applyTermsUpdate(termsSeq, termsVersion, updateTermsPayload) { error ->
            isRequesting.set(false)
            callback?.onCallback(error)
        }
    }

    /**
     * Records the sequence, version and payload in memory first, so a later token can still send
     * them. Then it either stores them for later or sends them now.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun applyTermsUpdate(termsSeq: Int, termsVersion: String, payload: JSONObject, callback: GamebaseCallback?) {
        this.mTermsSeq.set(termsSeq)
        this.termsVersion.set(termsVersion)
        this.termsUpdatePayload.set(payload.toString())

        // Without a user ID the update is only persisted, and the callback reports success with a
        // null error.
        if (Gamebase.getUserID().isNullOrEmpty()) {
            // Not logged in yet: keep the update to send it later.
            PreferencesUtil.putEncryptedInt(TERMS_SEQUENCE, mTermsSeq.get())
            PreferencesUtil.putEncryptedString(TERMS_VERSION, this.termsVersion.get())
            PreferencesUtil.putEncryptedString(TERMS_UPDATE_PAYLOAD, this.termsUpdatePayload.get())
            callback?.onCallback(null)
        } else {
            requestUpdateTerms(mWebSocket, termsSeq, Gamebase.getUserID(), payload) { error ->
                if (error.isSuccess()) {
                    showTermsFlag.set(false)
                    // The version is persisted only after the server accepts it; the success
                    // branch of `requestUpdateTerms` then removes the stored sequence and payload
                    // but leaves this key.
                    PreferencesUtil.putEncryptedString(TERMS_VERSION, this.termsVersion.get())
                }
                callback?.onCallback(error)
            }
        }
    }

    /**
     * Checks run in order: already agreed and not forced, then missing URL, then a view already
     * open; each ends the call with its own callback result.
     */
    fun showTermsView(activity: Activity, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        Logger.d(TAG, "showTermsView")

        // `shouldShowTerms` returns true when forced, otherwise the current flag, so forcing opens
        // the view even after agreement.
        val forceShow = configuration?.isForceShow ?: false
        if (!shouldShowTerms(showTermsFlag.get(), forceShow)) {
            // Agreement already done and no forcing.
            Logger.d(TAG, "Close terms view. Already agreed.")
            callback?.onCallback(buildTermsDataContainer(false, null), null)
            return
        }

        // Check server setting.
        if (termsUrl.get().isNullOrEmpty()) {
            Logger.w(TAG, "Terms URL error : $ERROR_MESSAGE_TERMS_URL_IS_EMPTY")
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.LAUNCHING_SERVER_ERROR, ERROR_MESSAGE_TERMS_URL_IS_EMPTY))
            return
        }

        // A second call while a view is open gets a duplicate-view error and does not open another
        // view.
        if (webViewShowing.get()) {
            Logger.w(TAG, "Close terms view : $ERROR_MESSAGE_SHOW_WEBVIEW_DUPLICATE")
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.UI_TERMS_ANDROID_DUPLICATED_VIEW, ERROR_MESSAGE_SHOW_WEBVIEW_DUPLICATE))
            return
        }

        // Set before opening; the lambda below resets it whenever the web view reports back, and
        // forwards the error only on failure.
        webViewShowing.set(true)
        Gamebase.WebView.showWebView(
                activity,
                termsUrl.get()!!,
                GamebaseWebViewConfiguration.newBuilder()
                        .setStyle(1)
                        .setPopupCalcRule(1)
                        .setPopupWidthDp(340)
                        .setPopupHeightDp(286)
                        .setNavigationBarVisible(false)
                        .enableFixedFontSize(configuration?.isFixedFontSize ?: false)
                        .enableAutoCloseByCustomScheme(false) // Prevent to close by prefix scheme.
                        .build(),
                { error -> onWebViewOpenFailed(callback, error) },
                listOf(TERMS_URL_PREFIX_GAMEBASE_CUSTOM_SCHEME),
                { redirectUrl, error ->
                    if (!error.isSuccess() || redirectUrl.isNullOrEmpty()) {
                        // Redirects with an error or no URL are ignored and the view stays open.
                        return@showWebView
                    }
                    if (!redirectUrl.startsWith(TERMS_CLOSE_URL_PREFIX_GAMEBASE_CUSTOM_SCHEME)) {
                        return@showWebView
                    }

                    try {
                        val queryParams = URI(redirectUrl).query.split("&").map {
                            val params = it.split("=")
                            params[0] to params[1]
                        }

                        val agreePush = queryParams.firstOrNull { it.first == "agreepush" }?.second
                        val showTermsFlagFromUrl = queryParams.firstOrNull { it.first == "showtermsflag" }?.second
                        // Absent keys fall back to -1 for the sequence and an empty version; a
                        // non-numeric sequence throws and is dropped.
                        val termsSeq = queryParams.firstOrNull { it.first == "termsseq" }?.second?.toInt() ?: -1
                        val termsVersion = queryParams.firstOrNull { it.first == "termsversion" }?.second ?: ""
                        // The `queryterms` value goes through `decodeUrl` and becomes the update
                        // payload; when absent an empty JSON object is used.
                        val queryTerms = queryParams.firstOrNull { it.first == "queryterms" }?.second?.decodeUrl() ?: JSONObject().toString()
                        val json = JSONObject(queryTerms)

                        Logger.v(TAG, "agreePush : $agreePush")
                        Logger.v(TAG, "showTermsFlag : $showTermsFlagFromUrl")
                        Logger.v(TAG, "termsSeq : $termsSeq")
                        Logger.v(TAG, "termsVersion : $termsVersion")
                        Logger.v(TAG, "queryTerms : $queryTerms")
                        Logger.v(TAG, "contents : $json")

                        // The flag from the URL is applied only after a successful update; any
                        // value other than "true" or "false" leaves the flag as the update left
                        // it.
                        applyTermsUpdate(termsSeq, termsVersion, json) { error ->
                            if (error.isSuccess()) {
                                if (showTermsFlagFromUrl == "true") {
                                    showTermsFlag.set(true)
                                } else if (showTermsFlagFromUrl == "false") {
                                    showTermsFlag.set(false)
                                }

                                val dataContainer = buildTermsDataContainer(true, agreePush)
                                Logger.v(TAG, "GamebaseDataContainer : $dataContainer")
                                callback?.onCallback(dataContainer, null)

                                // The view is closed only on success; after a failed update it
                                // stays open and no callback is made.
                                Gamebase.WebView.closeWebView(activity)
                            }
                        }
                    } catch (e: Exception) {
                        // Ignore
                    }
                })
    }

    /**
     * Used as the web view's result callback: a failure is reported to the caller, and in every
     * case the view is marked closed.
     */
    private fun onWebViewOpenFailed(callback: GamebaseDataCallback<GamebaseDataContainer>?, error: GamebaseException?) {
        if (error.isFailure()) {
            callback?.onCallback(null, error)
        }

        webViewShowing.set(false)
    }

    /**
     * Queries the current terms for the logged-in user ID, which may be null, and hands the result
     * to the callback from a coroutine.
     */
    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        AppScope.launch("suspendQueryTermsRequest()") {
            val response = suspendQueryTermsRequest(mWebSocket, Gamebase.getUserID())
            when (response) {
                is Result2.Success -> {
                    Logger.v(TAG, "suspendQueryTermsRequest() response : ${response.value}")
                    // The response text must be a JSON object holding a string under "terms";
                    // `getString` throws when that key is missing.
                    val terms = JSONObject(response.value.toString()).getString("terms")
                    Logger.v(TAG, "terms : $terms")
                    callback?.onCallback(GamebaseQueryTermsResult.from(terms), null)
                }
                is Result2.Fail -> {
                    callback?.onCallback(null, response.value)
                }
            }
        }
    }

    /**
     * Without `agreePush` the result is just `{"isTermsUIOpened":false}`. With it, `agreePush` is
     * added, and a `pushConfiguration` object follows when `PushConfiguration` can be built from
     * that same JSON.
     */
    private fun buildTermsDataContainer(isTermsUIOpened: Boolean, agreePush: String?): GamebaseDataContainer {
        val json = JSONObject().apply {
            put("isTermsUIOpened", isTermsUIOpened)
        }

        if (agreePush != null) {
            json.put("agreePush", agreePush)

            val config = PushConfiguration.from(GamebaseDataContainer(json.toString()))
            if (config != null) {
                val configJson = JSONObject().apply {
                    put("pushEnabled", config.pushEnabled)
                    put("adAgreement", config.adAgreement)
                    put("adAgreementNight", config.adAgreementNight)
                }
                json.put("pushConfiguration", configJson)
            }
        }

        return GamebaseDataContainer(json.toString())
    }

    companion object {
        private const val TAG = "GamebaseTerms"
        private const val DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms"

        /**
         * Preference keys for an update saved while logged out; the constructor's initial values
         * are expected to come from these.
         */
        private const val TERMS_SEQUENCE = "terms_sequence"
        private const val TERMS_VERSION = "terms_version"
        private const val TERMS_UPDATE_PAYLOAD = "terms_update_payload"

        /**
         * Every redirect with this prefix is handed to the redirect callback; only the close
         * prefix ends the agreement flow.
         */
        private const val TERMS_URL_PREFIX_GAMEBASE_CUSTOM_SCHEME = "gamebase://"
        private const val TERMS_CLOSE_URL_PREFIX_GAMEBASE_CUSTOM_SCHEME = "gamebase://termsclose"

        private const val ERROR_MESSAGE_TERMS_URL_IS_EMPTY = "'showTermsFlag' is false or\n'launchingInfo' is null or\nthe 'termsUrl' is not exist in 'launching.app.termsService'."
        private const val ERROR_MESSAGE_SHOW_WEBVIEW_DUPLICATE = "Gamebase Terms WebView is already shown. Try to make and show it again. The multiple web views are not allowed."

        private fun shouldShowTerms(showTermsFlag: Boolean, isForceShow: Boolean) = if (isForceShow) true else showTermsFlag
    }
}
