/*
 * Builds a websocket request for the "queryTerms" operation of the "tos" service. The server API
 * version, app id and access token are read from global state when the object is constructed. The
 * init block then adds the optional user id and four locale values as parameters, so each instance
 * reflects the device settings at that moment.
 */
package com.pridalio.android.gamebase.terms.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

internal class QueryTermsRequest(userId: String?) : WebSocketRequest(
    "tos",
    "queryTerms",
    GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
    GamebaseSystemInfo.getInstance().appId.toString(),
    Gamebase.getAccessToken(), 5
) {

    init {
        // When userId is null the parameter is left out entirely rather than sent with a null
        // value.
        if (userId != null) {
            addParameter("userId", userId)
        }
        val usimCountryCode = GamebaseSystemInfo.getInstance().countryCodeOfUSIM
        addParameter("usimCountryCode", usimCountryCode)
        val deviceCountryCode = GamebaseSystemInfo.getInstance().countryCodeOfDevice
        addParameter("deviceCountryCode", deviceCountryCode)
        val displayLanguageCode = GamebaseSystemInfo.getInstance().displayLanguageCode
        addParameter("displayLanguage", displayLanguageCode)
        // Unlike the other locale values, this one is asserted non-null with !!, so a null device
        // language code throws NullPointerException during construction.
        val deviceLanguageCode = GamebaseSystemInfo.getInstance().deviceLanguageCode!!
        addParameter("deviceLanguage", deviceLanguageCode)
    }

    companion object
}
