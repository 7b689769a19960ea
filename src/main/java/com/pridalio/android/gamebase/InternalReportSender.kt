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

/**
 * Bring-up: as sendInternalReport until GamebaseInternalReport.2.kt, which reports a version
 * mismatch once a day, is in the build.
 */
internal fun reportVersionMismatched(funcName: String, errorLog: String) = sendInternalReport(funcName, errorLog)

/**
 * Reports a purchase step that failed (init, the promotion broadcast, a product id lookup) as an
 * internal error of the purchase module.
 */
internal fun purchaseStabilityCodeFuncWithException(funcName: String, message: String?, exception: GamebaseException?) =
    sendInternalReport(funcName, message, exception)
