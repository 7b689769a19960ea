package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ServerRequest

/**
 * Request that fetches the image notices.
 */
class ImageNoticeRequest :
    ServerRequest(
            "launching",
            "getImageNotices",
            GamebaseSystemInfo.getInstance().getServerApiVersion().toString(),
            GamebaseSystemInfo.getInstance().getAppId().toString())
{
    /**
     * Every field is read from GamebaseSystemInfo when the request is built, so values changed
     * later do not reach this request.
     */
    init {
        put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        put("clientVersion", GamebaseSystemInfo.getInstance().appVersion.toString())
        // The !! on storeCode and deviceLanguageCode throws NullPointerException during
        // construction if either is unset.
        put("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        put("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        put("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
        put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)

    }

    companion object

}
