package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import org.json.JSONObject

/**
 * gamebase://getuserid?callback={function}: calls the page's function with the logged-in user's
 * id (null when no one is logged in).
 */
class GetUserIdProtocol : CustomSchemeProtocol {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // The answer goes back through the view, so both a view and a URL are needed.
        if (view == null || url.isNullOrEmpty()) {
            return false
        }
        // Without a callback parameter the scheme is not handled and no script runs.
        val callback = Uri.parse(url).getQueryParameter(CALLBACK_KEY) ?: return false
        // quote yields a JS string literal, escaping quotes: ab"c becomes "ab\"c". Without a login
        // the page receives the literal null.
        val userId = Gamebase.getUserID()?.let { JSONObject.quote(it) } ?: "null"
        // The script's result is ignored; like other WebView calls, this must run on the UI
        // thread.
        view.evaluateJavascript("$callback($userId)", null)
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        /** The query parameter that names the page's function to call with the answer. */
        const val CALLBACK_KEY = "callback"

        @JvmField
        val CREATOR = GetUserIdCreator()
    }

    class GetUserIdCreator : Parcelable.Creator<GetUserIdProtocol> {
        override fun createFromParcel(source: Parcel): GetUserIdProtocol = GetUserIdProtocol()
        override fun newArray(size: Int): Array<GetUserIdProtocol?> = arrayOfNulls(size)
    }
}
