/*
 * Reads the link query parameter from a custom-scheme URL, percent-decodes it and opens the result
 * in an external browser. It returns true only in that case, and false for a missing activity,
 * view, URL or link parameter. The protocol holds no state, so parceling writes and reads nothing.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol

import java.net.URI
import java.net.URLDecoder

/**
 * OpenBrowserProtocol 관련
 * gamebase://openbrowser?link={browser_url} 요청을 처리한다.
 * - link 파라미터의 url 을 디코딩하여 외부 브라우저로 연다.
 */
class OpenBrowserProtocol : CustomSchemeProtocol {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (activity == null) { return false }
        if (view == null) { return false }
        if (url.isNullOrEmpty()) { return  false }

        // rawQuery keeps percent escapes, so the value is decoded only once, later on. Pairs
        // without '=' are dropped and the first link key wins; for example, link=a%2Fb%20c yields
        // a/b c.
        val rawQuery = URI(url).rawQuery
        val linkParam = rawQuery
            ?.split("&")
            ?.filter { it.contains("=") }
            ?.map {
                val (key, value) = it.split("=")
                key to value
            }
            ?.find { it.first == "link" }

        if (linkParam != null) {
            val webBrowserUrl = linkParam.second
            webBrowserUrl?.let {
                val openUrl = decodeUrl(it)
                Gamebase.WebView.openWebBrowser(activity, openUrl)
                return true
            }
        }

        return false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = OpenBrowserCreator()
        const val GAMEBASE_HOST = "gamebase"
        const val OPEN_BROWSER_HOST = "openbrowser"
        /**
         * URLDecoder also turns '+' into a space.
         */
        private fun decodeUrl(urlString: String) = URLDecoder.decode(urlString, "utf-8")
    }

    class OpenBrowserCreator : Parcelable.Creator<OpenBrowserProtocol> {

        override fun createFromParcel(source: Parcel): OpenBrowserProtocol = OpenBrowserProtocol()

        override fun newArray(size: Int): Array<OpenBrowserProtocol?> = arrayOfNulls(size)
    }
}
