/*
 * Turns a custom-scheme URL into an Android intent and starts it from the given activity, after
 * removing the parts of the parsed intent that could aim it at one exact component or pass URI
 * permissions along. Missing input and parse errors are only logged or reported. When no installed
 * app handles the intent, a non-cancelable dialog appears, and its confirm button opens an install
 * guide page with a plain view intent. The protocol holds no state, so its parcel methods write
 * nothing and the creator just builds a new instance.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import com.pridalio.android.gamebase.sendInternalReport

/**
 * 원스토어 연동 프로토콜
 *
 * 전달된 url 을 intent URI 로 파싱하여 실행하며, 원스토어가 설치되어 있지 않으면 설치 안내 팝업을 띄운다.
 */
class OnestoreProtocol : CustomSchemeProtocol {

    /**
     * Every path ends in true, including the null and empty checks, so the caller always sees the
     * URL as consumed whether or not an activity was started.
     */
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (activity == null) {
            sendInternalReport(
                methodName = "OnestoreProtocol.shouldHandleCustomScheme",
                message = "activity is null!",
            )
            return true // 호출하고 잘못된 데이터 체크를 하면 return은 true!
        }

        if (view == null) {
            sendInternalReport(
                methodName = "OnestoreProtocol.shouldHandleCustomScheme",
                message = "view is null!",
            )
            return true // 호출하고 잘못된 데이터 체크를 하면 return은 true!
        }

        if (url.isNullOrEmpty()) {
            sendInternalReport(
                methodName = "OnestoreProtocol.shouldHandleCustomScheme",
                message = "url is empty!",
            )
            return true
        }

        try {
            // URI_INTENT_SCHEME reads the intent: URI form, so any action, package, extras or
            // flags written in the URL end up on the intent.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            if (intent != null) {
                // Adding BROWSABLE limits the match to activities that accept being opened from a
                // browser link, and clearing component and selector stops the URL from naming an
                // exact class or a redirecting selector intent.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // Clears the four URI-grant flags and keeps the rest; for example, flags
                // 0x10000003 (new task plus read and write grants) become 0x10000000, so the
                // started activity gets no content-URI access through this intent.
                intent.flags = intent.flags and (
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                    ).inv()
                activity.startActivity(intent)
            } else {
                sendInternalReport(
                    methodName = "OnestoreProtocol.shouldHandleCustomScheme",
                    message = "parsed intent is null!",
                )
            }
        } catch (e: ActivityNotFoundException) {
            // Reached when nothing resolves the intent; because of setCancelable(false), the
            // dialog closes only through one of its two buttons.
            AlertDialog.Builder(activity)
                .setMessage("원스토어 설치가 필요합니다.\n원스토어를 설치하시겠습니까?")
                .setPositiveButton("확인") { dialog, which ->
                    openInstallGuide(activity, dialog, which)
                }
                .setNegativeButton("취소") { dialog, which ->
                    onInstallCancelled(dialog, which)
                }
                .setCancelable(false)
                .show()
        } catch (e: Exception) {
            // Other failures, such as a malformed URI from parseUri or a SecurityException from
            // startActivity, are logged and reported with a fixed code, and the method still
            // returns true.
            val message = "Exception occurred. : " + e.message
            Logger.w(
                "OnestoreProtocol",
                message,
            )
            sendInternalReport(
                methodName = "OnestoreProtocol.shouldHandleCustomScheme",
                message = message,
                error = GamebaseException(
                    "com.pridalio.android.gamebase.protocol.OnestoreProtocol",
                    9999,
                    message,
                    e,
                ),
            )
        }

        return true
    }

    companion object {

        const val ONESTORE_NAME = "onestore"
        const val DEFAULT_EMPTY_URL = ""

        @JvmField
        val CREATOR = OnestoreCreator()

        /**
         * If no app can show the guide page, the exception is only logged and the user stays where
         * they were.
         */
        private fun openInstallGuide(
            activity: Activity,
            dialog: DialogInterface,
            which: Int,
        ) {
            try {
                // 원스토어 설치 가이드 페이지로 이동
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/marketDownloadGuide.omp")
                activity.startActivity(intent)
            } catch (e: Exception) {
                Logger.w("OnestoreProtocol", "원스토어 설치 페이지 이동 중 알 수 없는 오류가 발생하였습니다.")
            }
        }

        private fun onInstallCancelled(
            dialog: DialogInterface,
            which: Int,
        ) {
            Logger.d("OnestoreProtocol", "설치를 취소하였습니다.")
        }
    }

    /**
     * [Parcelable] 함수를 오버라이딩하며, [OnestoreProtocol]은 저장할 정보가 없다.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    /**
     * Zero because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * [Parcel]로 부터 [OnestoreProtocol] 객체를 생성해 낸다.
     */
    class OnestoreCreator : Parcelable.Creator<OnestoreProtocol> {
        /**
         * Reads nothing, matching writeToParcel, which writes nothing.
         */
        override fun createFromParcel(source: Parcel): OnestoreProtocol = OnestoreProtocol()
        override fun newArray(size: Int): Array<OnestoreProtocol?> = arrayOfNulls(size)
    }
}
