/*
 * Builds the request that asks the launching API for its image notices. Every value comes from the
 * GamebaseSystemInfo singleton when the object is constructed: the server API version and app ID
 * passed to the WebSocketRequest constructor, and the OS, version, store, language and country
 * parameters added in init.
 */
package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Request that fetches the image notices.
 */
class ImageNoticeRequest :
    WebSocketRequest(
            "launching",
            "getImageNotices",
            GamebaseSystemInfo.getInstance().getServerApiVersion().toString(),
            GamebaseSystemInfo.getInstance().getAppId().toString(), null, 0)
{
    init {
        addParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        addParameter("clientVersion", GamebaseSystemInfo.getInstance().appVersion.toString())
        // The !! here and on the device language makes construction throw NullPointerException
        // when that value is null.
        addParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        addParameter("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)

    }

    companion object

}
