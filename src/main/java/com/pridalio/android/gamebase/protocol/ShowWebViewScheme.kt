/*
 * Handles a web-view custom-scheme URL by reading its "link" query parameter and opening that
 * link, URL-decoded, in a Gamebase web view styled by the constructor's style value. The style
 * survives parceling: writeToParcel stores it in a Bundle and ShowWebViewCreator reads it back,
 * falling back to style 0 when the parcel holds no bundle.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import java.net.URI
import java.net.URLDecoder

/**
 * Opens the URL given in the "link" query parameter of a showwebview scheme in a Gamebase web view.
 */
class ShowWebViewScheme @JvmOverloads constructor(private val style: Int = 0) : CustomSchemeProtocol {

    companion object {
        const val GAMEBASE_HOST = "gamebase"
        const val SHOW_WEBVIEW_ACTION = "showwebview"

        @JvmField
        val CREATOR = ShowWebViewCreator()

        private fun decode(str: String): String {
            return URLDecoder.decode(str, "utf-8")
        }
    }

    override fun shouldHandleCustomScheme(activity: Activity?, webView: WebView?, url: String?): Boolean {
        if (activity == null || webView == null || url.isNullOrEmpty()) {
            return false
        }

        // Pairs are cut from the raw, still-encoded query, so an encoded "&" or "=" inside the
        // link does not split it; pieces without "=" are dropped. For example,
        // "link=https%3A%2F%2Fa.b&x" yields only ("link", "https%3A%2F%2Fa.b").
        val queryParams = URI(url).rawQuery
            ?.split("&")
            ?.filter { it.contains("=") }
            ?.map { it.split("=").run { get(0) to get(1) } }
        // If a name repeats, the first pair wins; the result is null when there is no query or no
        // matching name.
        val getQuery = { queryName: String -> queryParams?.firstOrNull { it.first == queryName }?.second }
        val link = getQuery("link")

        link?.let {
            val webviewConfigBuilder = GamebaseWebViewConfiguration.newBuilder()
            // Style values other than 0 or 1 leave the builder's default style.
            when (style) {
                0 -> webviewConfigBuilder.setStyle(0)
                1 -> webviewConfigBuilder.setStyle(1)
            }
            val webviewConfig = webviewConfigBuilder.build()
            // The link is decoded here, turning %XX escapes and "+" into characters; returning
            // true tells the caller the URL was handled.
            Gamebase.WebView.showWebView(activity, decode(it), webviewConfig)
            return true
        }

        return false
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = Bundle().also {
            it.putInt("webview_style", style)
        }
        dest.writeBundle(bundle)
    }

    class ShowWebViewCreator : Parcelable.Creator<ShowWebViewScheme> {
        override fun createFromParcel(parcel: Parcel): ShowWebViewScheme {
            // The bundle key must match the one written in writeToParcel, or the style falls back
            // to 0.
            return parcel.readBundle(ShowWebViewScheme::class.java.classLoader)?.let {
                ShowWebViewScheme(it.getInt("webview_style"))
            } ?: ShowWebViewScheme()
        }

        override fun newArray(size: Int): Array<ShowWebViewScheme?> {
            return arrayOfNulls(size)
        }
    }
}
