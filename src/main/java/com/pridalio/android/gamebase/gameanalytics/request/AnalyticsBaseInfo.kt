package com.pridalio.android.gamebase.gameanalytics.request

/**
 * What every analytics request carries: the app (from the configuration) and the logged-in user
 * with its access token (from the last token received).
 */
class AnalyticsBaseInfo(val appId: String, val appVersion: String, val serverApiVersion: String) {
    /**
     * Null until setUserId is called; requests built meanwhile carry no userId parameter.
     */
    private var userId: String? = null
    /**
     * Read when each request is built, so a later token does not change a request already made.
     */
    var accessToken: String? = null
    var lastLoginProviderName: String? = null
    var lastLoginThirdIdPCode: String? = null

    fun getUserId() = userId

    fun setUserId(userId: String?) {
        this.userId = userId
    }
}
