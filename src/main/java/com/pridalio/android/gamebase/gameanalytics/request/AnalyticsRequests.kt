package com.pridalio.android.gamebase.gameanalytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/*
 * The analytics requests: product "analytics" on the gateway, for the logged-in user (parameter
 * userId, the access token in the header), with the app version and the user's game data
 * (userMetaData, as GameUserData.toMap gives it) in the payload. The product and API ids are this
 * build's: the code names none.
 */
private const val PRODUCT_ID = "analytics"

open class AnalyticsRequest(apiId: String, userData: GameUserData?, baseInfo: AnalyticsBaseInfo) :
    WebSocketRequest(PRODUCT_ID, apiId, baseInfo.serverApiVersion, baseInfo.appId, baseInfo.accessToken, 5) {
    init {
        // Without a user id the parameter is left out, but the request is still built.
        baseInfo.getUserId()?.let { addParameter("userId", it) }
        addPayload("clientVersion", baseInfo.appVersion)
        // Only purchaseComplete may lack user data; the other two requests always send
        // userMetaData.
        userData?.let { addPayload("userMetaData", it.toMap()) }
    }
}

class UserDataRequest(userData: GameUserData, baseInfo: AnalyticsBaseInfo) : AnalyticsRequest("setGameUserData", userData, baseInfo)

class LevelUpRequest(levelUpData: LevelUpData, userData: GameUserData, baseInfo: AnalyticsBaseInfo) :
    AnalyticsRequest("traceLevelUp", userData, baseInfo) {
    init {
        // The base init has already added clientVersion and userMetaData by this point.
        addPayload("levelUpData", levelUpData.toMap())
    }
}

class PurchaseCompleteRequest(paymentSeq: String, userData: GameUserData?, baseInfo: AnalyticsBaseInfo) :
    AnalyticsRequest("purchaseComplete", userData, baseInfo) {
    init {
        addPayload("paymentSeq", paymentSeq)
    }
}
