/*
 * Accepts termsclose scheme URLs without reading them or acting on them. It holds no state, so
 * writeToParcel writes nothing and the creator builds a fresh instance.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol

/**
 * Handler for the termsclose scheme; it only accepts the call.
 */
class TermsCloseScheme : CustomSchemeProtocol {
    companion object {
        const val GAMEBASE_HOST = "gamebase"
        const val TERMS_CLOSE_ACTION = "termsclose"

        @JvmField
        val CREATOR = TermsCloseCreator()
    }

    /**
     * Returns true for any non-empty URL once the activity and web view are present; false only
     * when an argument is missing or empty.
     */
    override fun shouldHandleCustomScheme(activity: Activity?, webView: WebView?, url: String?): Boolean {
        if (activity == null || webView == null || url.isNullOrEmpty()) {
            return false
        }

        return true
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    class TermsCloseCreator : Parcelable.Creator<TermsCloseScheme> {
        override fun createFromParcel(parcel: Parcel) = TermsCloseScheme()
        override fun newArray(size: Int): Array<TermsCloseScheme?> = arrayOfNulls(size)
    }
}
