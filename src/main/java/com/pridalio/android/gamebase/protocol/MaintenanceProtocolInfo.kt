package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import org.json.JSONObject

/**
 * gamebase://getMaintenanceInfo?callback={function}: calls the maintenance page's function with
 * the maintenance as a JSON object (message, maintenanceMessage, beginDate, endDate, timezone,
 * localBeginDate, localEndDate, pageTypeCode, hideDate).
 */
class MaintenanceProtocolInfo(
    private val message: String?,
    private val maintenanceMessage: String?,
    private val beginDate: String?,
    private val endDate: String?,
    private val timezone: String?,
    private val localBeginDate: String?,
    private val localEndDate: String?,
    private val pageTypeCode: String?,
    private val hideDate: Boolean,
) : CustomSchemeProtocol {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (view == null || url.isNullOrEmpty()) {
            return false
        }
        // The function name comes from the url's query under GetUserIdProtocol's callback key.
        // Without it nothing is called and the url counts as unhandled.
        val callback = Uri.parse(url).getQueryParameter(GetUserIdProtocol.CALLBACK_KEY) ?: return false
        // JSONObject.put with a null value leaves that key out, so a null field is absent from the
        // object instead of being sent as null.
        val info = JSONObject()
            .put("message", message)
            .put("maintenanceMessage", maintenanceMessage)
            .put("beginDate", beginDate)
            .put("endDate", endDate)
            .put("timezone", timezone)
            .put("localBeginDate", localBeginDate)
            .put("localEndDate", localEndDate)
            .put("pageTypeCode", pageTypeCode)
            .put("hideDate", hideDate)
        // The object's toString is its JSON, so the page runs callback({...}). The null result
        // callback means nothing reads what the script returns.
        view.evaluateJavascript("$callback($info)", null)
        return true
    }

    /**
     * This write order must match the reads in createFromParcel: eight strings in constructor
     * order, then hideDate as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeString(maintenanceMessage)
        dest.writeString(beginDate)
        dest.writeString(endDate)
        dest.writeString(timezone)
        dest.writeString(localBeginDate)
        dest.writeString(localEndDate)
        dest.writeString(pageTypeCode)
        dest.writeInt(if (hideDate) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = MaintenanceProtocolInfoCreator()
    }

    class MaintenanceProtocolInfoCreator : Parcelable.Creator<MaintenanceProtocolInfo> {
        /**
         * Only 1 restores hideDate as true; any other int reads as false.
         */
        override fun createFromParcel(source: Parcel) = MaintenanceProtocolInfo(
            source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString(), source.readInt() == 1,
        )

        override fun newArray(size: Int): Array<MaintenanceProtocolInfo?> = arrayOfNulls(size)
    }
}
