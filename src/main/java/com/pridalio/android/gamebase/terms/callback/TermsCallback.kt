/*
 * Callback with one method that receives a terms result as a code, message, JSON payload and
 * exception.
 */
package com.pridalio.android.gamebase.terms.callback

import com.pridalio.android.gamebase.base.GamebaseException

import org.json.JSONObject

interface TermsCallback : BaseTermsCallback {
    fun onTermsResult(code: Int, message: String?, payload: JSONObject?, e: GamebaseException?)
}
