/*
 * Builds a websocket request for the "updateTerms" operation of the "tos" service, using the same
 * version, app id and token arguments as the terms query. The terms sequence and user id go in as
 * parameters, and the caller's JSON object is spread into the request payload.
 */
package com.pridalio.android.gamebase.terms.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

import org.json.JSONObject

internal class UpdateTermsRequest(termsSeq: Int, userId: String, payload: JSONObject) :
    WebSocketRequest(
        "tos",
        "updateTerms",
        GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        GamebaseSystemInfo.getInstance().appId.toString(),
        Gamebase.getAccessToken(), 5
    ) {

    init {
        addParameter("termsSeq", termsSeq)
        addParameter("userId", userId)
        // Every entry of the caller's payload is copied into the request payload.
        val iterator = payload.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Each value is passed as is, so a nested JSONObject or JSONArray stays one payload
            // entry rather than being flattened.
            addPayload(key, payload[key])
        }
    }

    companion object
}
