/*
 * Opens a customer-service contact web view. onLaunchingInfoUpdate stores csType and csUrl, and
 * requestContactURLInternal later turns csUrl and the configuration's additionalURL into the base
 * URL. Each openContact overload hands openContactInternal a URL producer. One producer may issue
 * a short-term ticket itself; the other uses a ticket the caller already has. openContactInternal
 * suspends until the URL arrives, then shows the web view, and webViewShowing blocks a second view
 * until the close callback clears it.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.shortterm.issueTicket
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener
import com.cynovio.android.util.MainThread.runOnMainThread as postToMain
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.cancel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class GamebaseContact(
    private val mWebSocket: WebSocketManager,
) : BaseLaunchingInfoListener() {
    /**
     * Written only by onLaunchingInfoUpdate and null until launching info arrives. It decides
     * whether a ticket may be issued and is passed on to the URL work.
     */
    private var csType: String? = null
    private var csUrl: String? = null
    /**
     * Set just before showWebView and cleared in its close callback. While it is true,
     * openContactInternal refuses every new request with a duplicated-view error.
     */
    val webViewShowing = AtomicBoolean(false)

    private fun openContactInternal(
        activity: Activity,
        requestURL: (GamebaseDataCallback<String>) -> Unit,
        onCloseCallback: GamebaseCallback,
    ) {
        AppScope.launch("GamebaseContact.openContactInternal") {
            // Only one contact web view may be shown at a time.
            if (webViewShowing.get()) {
                Logger.w(
                    "GamebaseContact",
                    "Close contact view : " +
                        "Gamebase Contact WebView is already shown. Try to make and show it again. The multiple web views are not allowed.",
                )
                postToMain {
                    onCloseCallback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseContact",
                            GamebaseError.UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW,
                            "Gamebase Contact WebView is already shown. Try to make and show it again. The multiple web views are not allowed.",
                        ),
                    )
                }

                // The error is only posted to the main thread, so cancelling and returning ends
                // this coroutine before any URL is requested.
                cancel()
                return@launch
            }

            // Turns the callback-style producer into a suspending call that yields a (data,
            // exception) pair. The producer must call back exactly once, because resuming a
            // continuation twice throws IllegalStateException.
            val (csUrl, exception) =
                suspendCoroutine { cont ->
                    requestURL(object : GamebaseDataCallback<String> {
                        override fun onCallback(data: String?, exception: GamebaseException?) {
                            cont.resume(data to exception)
                        }
                    })
                }

            // On failure the error goes to onCloseCallback, webViewShowing stays false and no web
            // view is opened.
            if (exception.isFailure()) {
                Logger.w("GamebaseContact", "Close contact view : $exception")
                postToMain {
                    onCloseCallback.onCallback(exception)
                }
                cancel()
                return@launch
            }

            webViewShowing.set(true)
            val webViewConfiguration: GamebaseWebViewConfiguration = GamebaseWebViewConfiguration.Builder().build()
            // The csUrl passed here is the local value from the producer, which shadows the field
            // of the same name.
            Gamebase.WebView.showWebView(
                activity,
                csUrl!!,
                webViewConfiguration,
                { e ->
                    webViewShowing.set(false)
                    // The flag is cleared before the result is posted, so a new openContact
                    // started from inside onCloseCallback is not rejected.
                    Logger.w("GamebaseContact", "Close contact view" + if (e == null) " : succeeded" else " : $e")
                    postToMain {
                        onCloseCallback.onCallback(e)
                    }
                },
                null,
                null,
            )
        }
    }

    /**
     * Both fields are overwritten on every update, including with null, which makes later URL
     * requests fail with an invalid-URL error.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        csType = launchingInfo.csType
        csUrl = launchingInfo.csUrl
    }

    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        onCloseCallback: GamebaseCallback,
    ) {
        // The producer may issue its own ticket, depending on csType and the current user.
        openContactInternal(activity, { c -> requestContactURL(configuration, c) }, onCloseCallback)
    }

    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        onCloseCallback: GamebaseCallback,
    ) {
        openContactInternal(
            activity,
            { c ->
                requestContactURLWithTicket(
                    configuration,
                    shortTermsTicketInfoForContact,
                    c,
                )
            },
            onCloseCallback,
        )
    }

    /**
     * Produces the contact URL asynchronously. A ticket is issued only when
     * ContactUtil.canIssueTicket allows it for csType, the user ID and the access token; otherwise
     * the URL is built with no parameters.
     */
    fun requestContactURL(
        configuration: ContactConfiguration,
        callback: GamebaseDataCallback<String>,
    ) {
        Logger.d("GamebaseContact", "requestContactURL($configuration)")

        AppScope.launch("GamebaseContact.requestContactURL") {
            val userId = Gamebase.getUserID()
            val hashMap = HashMap<String, String>()
            // Attach a short-term ticket to the URL parameters when one can be issued.
            if (ContactUtil.canIssueTicket(csType, userId, Gamebase.getAccessToken())) {
                val (ticket, exception) =
                    issueTicket(
                        mWebSocket,
                        ShortTermsTicketRequestInfo(userId, "openContact", 10),
                    )

                // A failed ticket issue ends the request, with the cause wrapped in a
                // ticket-specific error, and no URL is built.
                if (exception.isFailure()) {
                    Logger.d("GamebaseContact", "CS URL error : $exception")
                    postToMain {
                        callback.onCallback(
                            null,
                            GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseContact",
                                GamebaseError.UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET,
                                exception,
                            ),
                        )
                    }
                    cancel()
                    return@launch
                }

                // These keys match those in requestContactURLWithTicket, so the URL step gets the
                // same parameter shape from either path.
                hashMap["ticket"] = ticket!!
                hashMap["purpose"] = "openContact"
                hashMap["userId"] = userId
            }
            requestContactURLInternal(
                csType,
                configuration,
                hashMap,
                GamebaseDataCallback<String> { url, e -> callback.onCallback(url, e) },
            )
        }
    }

    /**
     * Skips ticket issuing and copies the caller's ticket, purpose and userId into the URL
     * parameters unchanged.
     */
    fun requestContactURLWithTicket(
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        callback: GamebaseDataCallback<String>,
    ) {
        Logger.d("GamebaseContact", "requestContactURL($configuration)")

        val map = HashMap<String, String>()

        map["ticket"] = shortTermsTicketInfoForContact.ticket
        map["purpose"] = shortTermsTicketInfoForContact.purpose
        map["userId"] = shortTermsTicketInfoForContact.userId

        requestContactURLInternal(
            csType,
            configuration,
            map,
            GamebaseDataCallback<String> { url, e -> callback.onCallback(url, e) },
        )
    }

    private fun requestContactURLInternal(
        csType: String?,
        configuration: ContactConfiguration,
        urlParams: Map<String, String>,
        callback: GamebaseDataCallback<String>,
    ) {
        val additionalURL = configuration.additionalURL
        // The two parts are joined with no separator added. For example, a csUrl of "base" and an
        // additionalURL of "/faq" give "base/faq".
        val customerServiceURL: String? =
            if (additionalURL == null || csUrl == null) {
                null
            } else {
                csUrl + additionalURL
            }
        // With no additionalURL the plain csUrl is used. If csUrl is null, both options are null.
        val baseURL =
            customerServiceURL
                ?: csUrl

        // This error is delivered on the calling thread, before any coroutine starts and not
        // through postToMain.
        if (baseURL.isNullOrEmpty()) {
            Logger.w(
                "GamebaseContact",
                "CS URL error : LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console.",
            )
            callback.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseContact",
                    GamebaseError.UI_CONTACT_FAIL_INVALID_URL,
                    "LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console.",
                ),
            )
            return
        }

        AppScope.launch("GamebaseContact.requestContactURLInternal") {
            // A null csType is passed on as an empty string.
            requestContactUrlInternalWork(csType ?: "", configuration, urlParams, baseURL, callback)
        }
    }
}
