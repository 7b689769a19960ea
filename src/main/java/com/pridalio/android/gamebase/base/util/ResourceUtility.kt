/*
 * Reads string and boolean values from the app's resources by name. read resolves the name and the
 * ResourceKey's type to a resource id, then returns a filled copy of the same subtype. It returns
 * ResourceKey.Empty when the id is zero or Resources cannot find the value. readString and
 * readBoolean wrap read and return the value paired with null, or the caller's default paired with
 * an INVALID_PARAMETER error.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.log.Logger

internal object ResourceUtility {
    private const val TAG = "ResourceUtility"

    /**
     * The resource type passed here comes from ResourceKey.type, so a StringValue key looks up
     * "string" and a BooleanValue key looks up "bool".
     */
    private val resourceIdOf = { context: Context, key: String, type: String -> Utility.getResourceId(context, key, type) }
    private val resourceString = { c: Context, i: Int -> c.resources.getString(i) }
    private val resourceBoolean = { c: Context, i: Int -> c.resources.getBoolean(i) }
    private val failureMessage = { key: String -> "Failed to read '$key' from resource." }

    private fun logFailure(key: String, log: Boolean) {
        if (log) Logger.w(TAG, failureMessage(key))
    }

    fun read(
        context: Context,
        res: ResourceKey,
        log: Boolean = true
    ): ResourceKey {
        val key = res.name
        val id = resourceIdOf(context, key, res.type)
        // A zero id is taken to mean no such resource, so no Resources call is made.
        if (id == 0) {
            logFailure(key, log)
            return ResourceKey.Empty
        }
        try {
            return when (res) {
                is ResourceKey.StringValue -> {
                    ResourceKey.StringValue(
                        name = key,
                        value = resourceString(context, id)
                    )
                }
                is ResourceKey.BooleanValue -> {
                    ResourceKey.BooleanValue(
                        name = key,
                        value = resourceBoolean(context, id)
                    )
                }
                else -> {
                    // Only Empty can reach this branch, and it is returned unchanged.
                    logFailure(key, log)
                    res
                }
            }
        } catch (e: Resources.NotFoundException) {
            // Only Resources.NotFoundException is caught here, so any other exception from these
            // lookups reaches the caller.
            if (log) e.printStackTrace()
            logFailure(key, log)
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
        // A blank string counts as a failure too. A resource holding "  " returns defaultValue,
        // which may be null, together with an error.
        return if (value.isNullOrBlank()) {
            logFailure(key, log)
            defaultValue to GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.base.util.ResourceUtility",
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
                    "com.pridalio.android.gamebase.base.util.ResourceUtility",
                    GamebaseError.INVALID_PARAMETER,
                    failureMessage(key)
                )
            }
        }
    }
}
