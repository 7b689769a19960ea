package com.pridalio.android.gamebase.terms.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ProtocolRequest

import org.json.JSONObject

internal class UpdateTermsRequest(termsSeq: Int, userId: String, payload: JSONObject) :
    ProtocolRequest(
        "tos",
        "updateTerms",
        GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        GamebaseSystemInfo.getInstance().appId.toString(),
        Gamebase.getAccessToken(), 5
    ) {

    init {
        // termsSeq goes in as an integer parameter rather than a string.
        putIntParameter("termsSeq", termsSeq)
        putParameter("userId", userId)
        // Every entry of the caller's payload is copied into the request payload.
        val iterator = payload.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            putPayload(key, payload[key])
        }
    }

    companion object
}
