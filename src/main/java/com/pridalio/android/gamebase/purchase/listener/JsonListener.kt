/*
 * Callback receiving a JSON result with a review id and exception, all nullable.
 */
package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

interface JsonListener : BaseListener {
    fun onJsonResult(reviewId: String?, jsonObject: JSONObject?, exception: GamebaseException?)
}
