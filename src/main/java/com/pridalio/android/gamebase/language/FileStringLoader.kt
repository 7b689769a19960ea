/*
 * Reads a raw resource whose name is derived from target and returns its whole text, or null after
 * an optional warning when it cannot be found or read.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import androidx.annotation.WorkerThread
import com.pridalio.android.gamebase.base.log.Logger
import java.io.InputStreamReader

@WorkerThread
class FileStringLoader : AbstractStringLoader() {
    override fun load(
        context: Context,
        target: String,
        logError: Boolean
    ): String? {
        // Cuts at the first dot so a file name maps to a resource name: "strings.json" becomes
        // "strings", "a.b.json" becomes "a", and a name with no dot is kept as it is.
        val localizedStringsResourceName = if (target.indexOf(".") >= 0) {
            target.substring(0, target.indexOf("."))
        } else {
            target
        }
        return try {
            val inputStream =
                context.resources.openRawResource(
                    context.resources.getIdentifier(
                        localizedStringsResourceName,
                        "raw", context.packageName)
                )
            val localizedStringsRaw = InputStreamReader(inputStream).buffered().readText()
            inputStream.close()
            localizedStringsRaw
        } catch (e: Exception) {
            if (logError) Logger.w("GamebaseStringLoader", "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }

    companion object {

    }
}
