package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol

/**
 * gamebase://dismiss: closes the web view (browser or popup) as Gamebase.WebView.closeWebView does,
 * so the close callback gets no error.
 */
class DismissProtocol : CustomSchemeProtocol {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // Without an activity there is nothing to close, so the scheme counts as not handled.
        if (activity == null) {
            return false
        }
        Gamebase.WebView.closeWebView(activity)
        return true
    }

    /**
     * The protocol holds no state, so nothing is written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = DismissCreator()
    }

    class DismissCreator : Parcelable.Creator<DismissProtocol> {
        /**
         * Stateless, so a fresh instance stands in for the one parcelled.
         */
        override fun createFromParcel(source: Parcel): DismissProtocol = DismissProtocol()
        override fun newArray(size: Int): Array<DismissProtocol?> = arrayOfNulls(size)
    }
}
