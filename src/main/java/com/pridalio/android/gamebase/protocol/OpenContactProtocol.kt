/*
 * Opens a customer-contact page from a custom-scheme URL. Query parameters give the open mode, a
 * fallback URL, purpose, user ID, user name and ticket lifetime; a short-term ticket is then
 * issued in a coroutine and traded for a contact URL, which is opened. Every failure along the way
 * goes to handleFallbackUrl, which opens the fallback URL, or else the launching cs URL, in the
 * same open mode. The handler returns true at once while the requests run later, and
 * dispatchScheme moves each open onto the UI thread. The only state, requiredLoginForTicket,
 * chooses the ticket issuer and gates on login, and it survives parceling in a Bundle.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.auth.request.clampExpiresIn
import com.pridalio.android.gamebase.auth.shortterm.issueTicket
import com.pridalio.android.gamebase.auth.shortterm.issueTicketByInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.sendInternalReport

import java.net.URI

import org.json.JSONObject

/**
 * `Gamebase Cs` 의 Contact Url 을 여는 Protocol 모듈.
 *
 * - 요청 예시 : `gamebase://opencontact?userId={userId}&userName={userName}&purpose=question&expiresIn=3&type=loadurl&fallbackUrl={fallbackUrl}`
 */
class OpenContactProtocol @JvmOverloads constructor(
    private val requiredLoginForTicket: Boolean = true,
) : CustomSchemeProtocol {

    /**
     * [gamebase://opencontact?userId={userId}&userName={userName}&purpose={purpose}&expiresIn={expiresIn}&type={type}&fallbackUrl={fallbackUrl}] 를 처리한다.
     *
     * @param activity [Activity]
     * @param view [WebView]
     * @param scheme 처리할 scheme [String]
     * @return 항상 `true`.
     */
    override fun shouldHandleCustomScheme(
        activity: Activity?,
        view: WebView?,
        scheme: String?,
    ): Boolean {
        // Nothing can be opened without both, so this case only logs and reports and skips the
        // fallback.
        if (activity == null || view == null) {
            Logger.w(TAG, "'activity' or 'view' is empty.")
            sendInternalReport(
                methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                message = "'activity' or 'view' is empty.",
            )
            return true
        }

        // With no scheme there is no type or fallbackUrl to read, so the fallback opens the
        // launching cs URL in the host view.
        if (scheme.isNullOrEmpty()) {
            Logger.w(TAG, "'scheme' or 'defaultCsUrl' is empty.")
            sendInternalReport(
                methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                message = "'scheme' or 'defaultCsUrl' is empty.",
            )
            handleFallbackUrl(
                methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                activity = activity,
                view = view,
            )
            return true
        }

        // Attached to every later report so the failing URL can be seen.
        val sendInternalReportMetadata = JSONObject().put("scheme", scheme)

        //region 필요 데이터
        // 버튼 타입
        val type = getQueryParam(scheme, TYPE_KEY)?.let { param ->
            try {
                // valueOf needs an exact, case-sensitive match of the lowercase constant names;
                // for example, type=LoadUrl or type=xyz throws, becomes null and ends up as
                // loadurl.
                OpenContactSchemeType.valueOf(param)
            } catch (e: Exception) {
                null
            }
        } ?: OpenContactSchemeType.loadurl

        // type 처리 실패 시 사용할 url
        val fallbackUrl = getQueryParam(scheme, FALLBACK_URL_KEY)?.decodeQueryParam()

        // 로그인이 필요한데 로그인되어 있지 않다면, fallbackUrl 또는 csUrl로 열기
        if (requiredLoginForTicket) {
            // This check reads the session user, not the userId query parameter, so a userId in
            // the URL does not pass it.
            val userId = Gamebase.getUserID()
            if (userId.isNullOrEmpty()) {
                Logger.w(TAG, "'requiredLoginForTicket' is 'true', but not logged in.")
                sendInternalReport(
                    methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                    message = "'requiredLoginForTicket' is 'true', but not logged in.",
                    error = null,
                    additionalInfoJson = sendInternalReportMetadata,
                )
                handleFallbackUrl(
                    methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                    activity = activity,
                    view = view,
                    type = type,
                    fallbackUrl = fallbackUrl,
                )
                return true
            }
        }

        // 목적
        val purpose = getQueryParam(scheme, PURPOSE_KEY) ?: "openContact"
        // userId
        val userId = getQueryParam(scheme, USER_ID_KEY) ?: Gamebase.getUserID()
        // A userId in the query takes precedence over the session user; when login is not required
        // and neither exists, the request ends in the fallback.
        if (userId.isNullOrEmpty()) {
            Logger.w(TAG, "'userId' is empty.")
            sendInternalReport(
                methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                message = "'userId' is empty.",
                error = null,
                additionalInfoJson = sendInternalReportMetadata,
            )
            handleFallbackUrl(
                methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                activity = activity,
                view = view,
                type = type,
                fallbackUrl = fallbackUrl,
            )
            return true
        }
        // userName
        val userName = getQueryParam(scheme, USER_NAME_KEY)?.decodeQueryParam()
        // expiresIn
        val expiresIn = try {
            // A missing parameter gives 10, and a non-numeric one such as expiresIn=abc throws
            // NumberFormatException and also gives 10; the value then goes through clampExpiresIn
            // before use.
            getQueryParam(scheme, EXPIRES_IN_KEY)?.toInt() ?: 10
        } catch (e: Exception) {
            10
        }
        //endregion

        val info = ShortTermsTicketRequestInfo(userId, purpose, expiresIn.clampExpiresIn)

        // 코루틴에서 티켓을 발급받은 뒤 Contact Url 을 요청한다.
        AppScope.launch("OpenContactProtocol.shouldHandleCustomScheme") {
            // The logged-in issuer is used when login is required, otherwise the issuer that also
            // serves guests; both return a ticket and error pair.
            val (ticket, suspendError) = if (requiredLoginForTicket) {
                // 로그인 한 터켓
                issueTicket(WebSocketManager.getInstance(), info)
            } else {
                // 게스트를 지원하는 터켓
                issueTicketByInfo(WebSocketManager.getInstance(), info)
            }

            // A result with no error but an empty ticket is still treated as a failure.
            if (suspendError.isFailure() || ticket.isNullOrEmpty()) {
                Logger.w(TAG, "Failed to issue short-term-ticket from OpenContactProtocol.")
                sendInternalReport(
                    methodName = "OpenContactProtocol.shouldHandleCustomScheme.suspendIssueShortTermTicket",
                    message = "Failed to issue short-term-ticket from OpenContactProtocol.",
                    error = suspendError,
                    additionalInfoJson = sendInternalReportMetadata,
                )
                handleFallbackUrl(
                    methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                    activity = activity,
                    view = view,
                    type = type,
                    fallbackUrl = fallbackUrl,
                )
                // Ends only this coroutine; the outer function has already returned true.
                return@launch
            }

            val ticketRequest = ShortTermTicketInfoForContact(
                ticket = ticket,
                purpose = purpose,
                userId = userId,
            )

            // The user name is set only when present, and the builder default is kept otherwise.
            val configuration = ContactConfiguration.newBuilder()
                .apply {
                    userName?.let {
                        setUserName(it)
                    }
                }
                .build()

            // On an error or empty URL the callback falls back, otherwise it opens the contact URL
            // with the requested type; dispatchScheme posts to the UI thread, so the thread this
            // callback runs on does not matter.
            GamebaseCore.getInstance().getContact()!!.requestContactURLWithTicket(configuration, ticketRequest) { contactUrl, contactError ->
                // 실패처리
                if (contactError.isFailure() || contactUrl.isNullOrEmpty()) {
                    Logger.w(TAG, "Failed to requestContactUrl from OpenContactProtocol.")
                    sendInternalReport(
                        methodName = "OpenContactProtocol.shouldHandleCustomScheme.requestContactURL",
                        message = "Failed to requestContactUrl from OpenContactProtocol.",
                        error = contactError,
                        additionalInfoJson = sendInternalReportMetadata,
                    )
                    handleFallbackUrl(
                        methodName = "OpenContactProtocol.shouldHandleCustomScheme",
                        activity = activity,
                        view = view,
                        type = type,
                        fallbackUrl = fallbackUrl,
                    )
                } else {
                    dispatchScheme(
                        activity = activity,
                        view = view,
                        type = type,
                        url = contactUrl,
                    )
                }
            }
        }

        // Returned before the ticket is issued, so callers cannot learn from it whether the page
        // opened.
        return true
    }

    /**
     * [Parcelable] 함수를 오버라이딩하며 내부적인 정보를 [OpenContactProtocol], Bundle에 저장하여 전달한다.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only requiredLoginForTicket is written, under the same key that createFromParcel reads.
        val bundle = Bundle().apply {
            putBoolean(REQUIRED_LOGIN_FOR_TICKET, requiredLoginForTicket)
        }
        dest.writeBundle(bundle)
    }

    override fun describeContents(): Int = 0

    /**
     * [Parcel]로 부터 [OpenContactProtocol] 객체를 생성해 낸다.
     */
    class OpenContactCreator : Parcelable.Creator<OpenContactProtocol> {

        override fun createFromParcel(source: Parcel): OpenContactProtocol {
            // A null bundle yields the default instance, which requires login.
            val bundle = source.readBundle(OpenContactProtocol::class.java.classLoader)
                ?: return OpenContactProtocol()

            // getBoolean gives false if the key is absent from the bundle.
            return OpenContactProtocol(
                requiredLoginForTicket = bundle.getBoolean(REQUIRED_LOGIN_FOR_TICKET),
            )
        }

        override fun newArray(size: Int): Array<OpenContactProtocol?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        private const val TAG = "OpenContactProtocol"

        @JvmField
        val CREATOR = OpenContactCreator()

        const val GAMEBASE_SCHEME = "gamebase"
        const val OPEN_CONTACT_ACTION = "opencontact"

        /**
         * [Uri]에서 버튼 타입을 파싱하기 위해 사용하는 키
         *
         * 예시 : `gamebase://opencontact?type=loadurl&...`
         */
        const val TYPE_KEY = "type"

        /**
         * [Uri]에서 실패 시 사용할 url을 파싱하기 위해 사용하는 키
         *
         * 예시 : `gamebase://opencontact?fallbackUrl={fallbackUrl}&..`
         */
        const val FALLBACK_URL_KEY = "fallbackUrl"

        /**
         * [Uri]에서 사용자 ID를 파싱하기 위해 사용하는 키
         *
         * 예시 : `gamebase://opencontact?userId={userId}&..`
         */
        const val USER_ID_KEY = "userId"

        /**
         * [Uri]에서 사용자 닉네임를 파싱하기 위해 사용하는 키
         *
         * 예시 : `gamebase://opencontact?userName={userName}&..`
         */
        const val USER_NAME_KEY = "userName"

        /**
         * [Uri]에서 목적을 파싱하기 위해 사용하는 키
         *
         * 예시 : `gamebase://opencontact?purpose=question`
         */
        const val PURPOSE_KEY = "purpose"

        /**
         * [Uri]에서 유효 시간을 파싱하기 위해 사용하는 키
         *
         * 예시 : `gamebase://opencontact?expiresIn=3`
         */
        const val EXPIRES_IN_KEY = "expiresIn"

        private const val REQUIRED_LOGIN_FOR_TICKET = "required_login_for_ticket"

        /**
         * Parses the URL again on each call and returns the first value for key, still
         * percent-encoded; for example, ?userId=a%40b&type=loadurl gives a%40b for userId. Pieces
         * without '=' are skipped, destructuring keeps only the text between the first and second
         * '=', and a malformed URL makes URI throw URISyntaxException.
         */
        private fun getQueryParam(url: String, key: String): String? {
            return URI(url).rawQuery?.split("&")
                ?.filter { it.contains("=") }
                ?.map {
                    val (k, v) = it.split("=")
                    k to v
                }
                ?.firstOrNull { it.first == key }
                ?.second
        }

        /**
         * Every branch posts to the UI thread, as WebView and activity calls need. loadurl
         * replaces the page in the calling WebView, and the other two hand the URL to the WebView
         * helpers for an external browser or an in-app view.
         */
        private fun dispatchScheme(activity: Activity, view: WebView, type: OpenContactSchemeType, url: String) {
            when (type) {
                OpenContactSchemeType.openbrowser -> activity.runOnUiThread { Gamebase.WebView.openWebBrowser(activity, url) }
                OpenContactSchemeType.showwebview -> activity.runOnUiThread { Gamebase.WebView.showWebView(activity, url) }
                OpenContactSchemeType.loadurl -> activity.runOnUiThread { view.loadUrl(url) }
            }
        }

        /**
         * Tries fallbackUrl first, then the launching csUrl, and opens either with the given type,
         * or with loadurl when no type was parsed; methodName is used only in the report when both
         * are empty.
         */
        private fun handleFallbackUrl(
            methodName: String,
            activity: Activity,
            view: WebView,
            type: OpenContactSchemeType? = null,
            fallbackUrl: String? = null,
        ) {
            val finalType = type ?: OpenContactSchemeType.loadurl
            // Read on every fallback, so it reflects the launching data current when the failure
            // happens.
            val csUrl = Gamebase.Launching.getLaunchingInformations().csUrl
            if (!fallbackUrl.isNullOrEmpty()) {
                dispatchScheme(
                    activity = activity,
                    view = view,
                    type = finalType,
                    url = fallbackUrl,
                )
            } else if (!csUrl.isNullOrEmpty()) {
                dispatchScheme(
                    activity = activity,
                    view = view,
                    type = finalType,
                    url = csUrl,
                )
            } else {
                Logger.w(TAG, "'fallbackUrl' and 'launchingInfo.csUrl' is empty.")
                sendInternalReport(
                    methodName = methodName,
                    message = "'fallbackUrl' and 'launchingInfo.csUrl' is empty.",
                )
            }
        }
    }
}
