/*
 * Opens a file from the app's assets, using target as its path, and returns its whole text, or
 * null when opening or reading fails.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import androidx.annotation.WorkerThread
import com.pridalio.android.gamebase.base.log.Logger
import java.io.InputStreamReader

@WorkerThread
class AssetStringLoader : AbstractStringLoader() {
    override fun load(
        context: Context,
        target: String,
        logError: Boolean
    ): String? {
        return try {
            val inputStream = context.assets.open(target)
            val localizedStringsRaw = InputStreamReader(inputStream).buffered().readText()
            inputStream.close()
            localizedStringsRaw
        } catch (e: Exception) {
            // Any exception lands here, including a missing asset. A false logError keeps the
            // failure silent.
            if (logError) Logger.w("GamebaseStringLoader", "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }
}
