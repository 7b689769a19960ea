/*
 * Reads values from the app's own manifest meta-data. read looks up one key described by a
 * ResourceKey and returns a filled copy of the same subtype. It returns ResourceKey.Empty when the
 * key is absent or the lookup throws. readString and readBoolean wrap read and return the value
 * paired with null, or the caller's default paired with an INVALID_PARAMETER error.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

internal object ManifestUtility {
    private const val TAG = "ManifestUtility"

    /**
     * The warning log and the returned error message both use this, so their text matches.
     */
    private val failureMessage = { key: String -> "Failed to read '$key' from meta-data." }

    private fun logFailure(key: String, log: Boolean) {
        if (log) Logger.w(TAG, failureMessage(key))
    }

    fun read(
        context: Context,
        key: ResourceKey,
        log: Boolean = true
    ): ResourceKey {
        val name = key.name
        try {
            val packageName = context.packageName
            val appInfo = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // A missing key comes back as Empty rather than a default, so callers can tell absence
            // apart from a stored false or empty string.
            if (!appInfo.metaData.containsKey(name)) {
                logFailure(name, log)
                return ResourceKey.Empty
            }
            return when (key) {
                is ResourceKey.StringValue -> {
                    // Bundle.getString gives null for a key holding a non-string value. That null
                    // becomes an empty string here, which readString then treats as a failure.
                    ResourceKey.StringValue(
                        name = name,
                        value = appInfo.metaData.getString(name) ?: ""
                    )
                }
                is ResourceKey.BooleanValue -> {
                    // Bundle.getBoolean gives false when the stored value is not a boolean, so
                    // such a key reads as false with no error.
                    ResourceKey.BooleanValue(
                        name = name,
                        value = appInfo.metaData.getBoolean(name)
                    )
                }
                else -> {
                    logFailure(name, log)
                    key
                }
            }
        } catch (e: Exception) {
            // Any failure ends here and falls through to Empty, including an unknown package name
            // or a null metaData bundle when the manifest has no meta-data.
            if (log) e.printStackTrace()
            logFailure(name, log)
        }
        return ResourceKey.Empty
    }

    fun readString(
        context: Context,
        key: String,
        defaultValue: String?,
        log: Boolean = true
    ): Pair<String?, GamebaseException?> {
        val meta = read(context, ResourceKey.StringValue(key), log)
        val value = when(meta) {
            is ResourceKey.StringValue -> meta.value
            else -> null
        }
        return if (value.isNullOrBlank()) {
            logFailure(key, log)
            defaultValue to GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.base.util.ManifestUtility",
                GamebaseError.INVALID_PARAMETER,
                failureMessage(key)
            )
        } else {
            value to null
        }
    }

    fun readBoolean(
        context: Context,
        key: String,
        defaultValue: Boolean,
        log: Boolean = true
    ): Pair<Boolean, GamebaseException?> {
        val meta = read(context, ResourceKey.BooleanValue(key), log)
        return when (meta) {
            is ResourceKey.BooleanValue -> meta.value to null
            else -> {
                logFailure(key, log)
                defaultValue to GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.base.util.ManifestUtility",
                    GamebaseError.INVALID_PARAMETER,
                    failureMessage(key)
                )
            }
        }
    }
}
