/*
 * Turns a Throwable into a JSONObject. A GamebaseException serializes itself, while any other
 * Throwable becomes domain, code -1 and message, with its cause nested under "error" by recursion.
 * A null Throwable gives an empty object.
 */
package com.pridalio.android.gamebase.base.util

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONException
import org.json.JSONObject

internal object ErrorJson {
    private const val ERROR_CODE = -1

    @JvmStatic
    @Throws(JSONException::class)
    fun toJson(e: Throwable?): JSONObject {
        val errorObj = JSONObject()
        if (e == null) {
            return errorObj
        }
        if (e is GamebaseException) {
            return e.toJson()
        } else {
            errorObj.put("domain", e.javaClass.toString())
            errorObj.put("code", ERROR_CODE)
            errorObj.put("message", e.message)
            val cause = e.cause
            // Recursion stops when the cause refers back to the exception itself.
            if (cause == null || cause === e) {
                return errorObj
            }
            errorObj.put("error", toJson(cause))
            return errorObj
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun toJsonString(e: Throwable?): String = toJson(e).toString()
}
