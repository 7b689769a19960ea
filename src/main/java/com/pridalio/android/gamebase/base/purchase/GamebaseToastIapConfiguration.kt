package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import org.json.JSONObject

/**
 * What the purchase module starts with: the IAP app key and the store ids of the Gamebase IAP
 * console (from launching), the store code and zone the game chose, and whether launching says
 * sandbox.
 */
class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String,
    val isLaunchingSandbox: Boolean
) {
    /**
     * A new object on each call, so callers may change it; storeIdMap becomes a nested JSON object
     * keyed by the same strings.
     */
    fun toPurchaseInitSettings(): JSONObject = JSONObject()
        .put("appKey", appKey)
        .put("storeIdMap", JSONObject(storeIdMap))
        .put("storeCode", storeCode)
        .put("zoneType", zoneType)
        .put("isLaunchingSandbox", isLaunchingSandbox)

    override fun toString(): String = toPurchaseInitSettings().toString()
}
