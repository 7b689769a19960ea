package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol

/**
 * gamebase://goback: the web view goes back one page.
 */
class GoBackProtocol : CustomSchemeProtocol {

    /**
     * The url is not treated as handled only when there is no web view. Any other url, whatever
     * its query, is handled by going back.
     */
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (view == null) {
            return false
        }
        view.goBack()
        return true
    }

    /**
     * There are no fields, so nothing is written, and createFromParcel makes a fresh instance.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = GoBackCreator()
    }

    class GoBackCreator : Parcelable.Creator<GoBackProtocol> {
        override fun createFromParcel(source: Parcel): GoBackProtocol = GoBackProtocol()
        override fun newArray(size: Int): Array<GoBackProtocol?> = arrayOfNulls(size)
    }
}
