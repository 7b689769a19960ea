/*
 * Base for WebSocket requests to the "iap-backend" target, filled in from the shared system info
 * and the current access token. Subclass init blocks run after this one, so their parameters
 * follow storeCode.
 */
package com.pridalio.android.gamebase.purchase.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.sendInternalReport

open class IapBackendRequest(apiId: String) : WebSocketRequest(
    "iap-backend",
    apiId,
    "${GamebaseSystemInfo.getInstance().serverApiVersion}",
    "${GamebaseSystemInfo.getInstance().appId}",
    Gamebase.getAccessToken(),
    5
) {
    init {
        if (GamebaseSystemInfo.getInstance().storeCode != null) {
            addParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        } else {
            // A missing store code does not stop construction; the request is built without it.
            sendInternalReport("PurchaseRequest.init", "storeCode is null", null)
        }
    }

    companion object
}
