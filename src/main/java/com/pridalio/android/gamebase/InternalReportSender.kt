@file:JvmName("GamebaseInternalReportKt")

package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject

/**
 * Reports an SDK-internal error. Bring-up: until GamebaseInternalReport is in the build, the
 * report is only logged; then this calls reportInternalError(methodName, message, error,
 * additionalInfoJson).
 */
@JvmOverloads
fun sendInternalReport(methodName: String?, message: String?, error: GamebaseException? = null, additionalInfoJson: JSONObject? = null) {
    Logger.w("GamebaseInternalReport", "$methodName: $message" + (error?.let { " ($it)" } ?: ""))
}

/** Reports an IdP adapter whose version is not the SDK's: logged for now, then reportVersionMismatched. */
fun reportVersionMismatch(methodName: String, message: String) = sendInternalReport(methodName, message)
