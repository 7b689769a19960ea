package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.cynovio.android.ServerZone
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ManifestUtility
import com.pridalio.android.gamebase.base.util.ResourceKey
import com.pridalio.android.gamebase.base.util.ResourceUtility

fun getAppKey(context: Context): Pair<String?, GamebaseException?> {
    return readAppKey(context)
}

fun isEnableCrashReporter(context: Context): Boolean {
    return readEnableCrashReporter(context)
}

fun getServiceZone(context: Context): ServerZone {
    return readServiceZone(context)
}

/**
 * APP Key 를 읽습니다.
 *
 * 1) 설정에서 gamebase_toast_logger_app_key 값을 읽습니다.
 * 2) 1)에서 읽지 못한 경우 resources 에서 gamebase_toast_logger_app_key 값을 읽습니다.
 */
private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
    // The config value wins whenever its read succeeds; resources are read only if it fails.
    val pair: Pair<String?, GamebaseException?> = ManifestUtility.readString(
        context,
        "gamebase_toast_logger_app_key",
        null,
        false
    )

    return if (pair.second.isSuccess()) {
        pair
    } else {
        // The resource result, success or error, is returned as-is, so the caller still has to
        // check for a null key.
        ResourceUtility.readString(
            context,
            "gamebase_toast_logger_app_key",
            null,
            false
        )
    }
}

/**
 * Crash report 사용여부를 읽습니다.
 *
 * 1) 설정에서 gamebase_toast_logger_enable_crash_reporter 값을 읽습니다.
 * 2) 1)에서 읽지 못한 경우 resources 에서 gamebase_toast_logger_enable_crash_reporter 값을 읽습니다.
 */
private fun readEnableCrashReporter(context: Context): Boolean {
    // Defaults to true when neither source defines the flag.
    val (value, error) = ManifestUtility.readBoolean(
        context,
        "gamebase_toast_logger_enable_crash_reporter",
        true,
        false
    )

    return if (error.isSuccess()) {
        value
    } else {
        val (value2, _) = ResourceUtility.readBoolean(
            context,
            "gamebase_toast_logger_enable_crash_reporter",
            true, false
        )
        // A resource read error is discarded, and the default true is used when the value is
        // missing.
        value2
    }
}

/**
 * Service Zone 값을 읽습니다.
 *
 * 1) 설정에서 gamebase_toast_logger_service_zone 값을 읽습니다.
 * 2) 1)에서 읽지 못한 경우 resources 에서 gamebase_toast_logger_service_zone 값을 읽습니다.
 * 3) 2)에서도 읽지 못한 경우 Real zone 으로 설정합니다.
 */
private fun readServiceZone(context: Context): ServerZone {
    val key = "gamebase_toast_logger_service_zone"
    var serviceZone  = ManifestUtility.read(context, ResourceKey.StringValue(key), false)

    // Any result other than a StringValue counts as not found in config.
    if (serviceZone !is ResourceKey.StringValue) {
        serviceZone = ResourceUtility.read(context, ResourceKey.StringValue(key), false)
    }

    return if (serviceZone is ResourceKey.StringValue) {
        // Conversion errors fall back to REAL rather than failing initialization.
        try {
            ServerZone.parse(serviceZone.value, ServerZone.REAL)
        } catch (e: Exception) {
            Logger.v("GamebaseToastLogger", "Fail to convert ${serviceZone.value} to ServerZone : ${e.message}")
            ServerZone.REAL
        }
    } else {
        Logger.v("GamebaseToastLogger", "The define of the service zone is not exist. '$key'. Set 'ServerZone = REAL' by default.")
        ServerZone.REAL
    }
}
