/*
 * Treats target as a URL, fetches it synchronously with OkHttp, and returns the response body as
 * text, or null after an optional warning.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import androidx.annotation.WorkerThread
import com.pridalio.android.gamebase.base.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

@WorkerThread
class NetworkStringLoader : AbstractStringLoader() {
    /**
     * Each loader builds its own client, and StringLoaderFactory makes a new loader for every
     * NETWORK request.
     */
    private val httpClient = OkHttpClient.Builder().build()

    override fun load(
        context: Context,
        target: String,
        logError: Boolean
    ): String? {
        return try {
            // A malformed URL makes this throw, and the catch block turns that into null.
            val request = Request.Builder().url(target).build()
            // Runs the call synchronously, so it must stay off the main thread.
            val response = httpClient.newCall(request).execute()
            // Any status outside the success range returns null. A successful response with no
            // body also gives null.
            return if (!response.isSuccessful) {
                if (logError) Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
                null
            } else {
                response.body?.string()
            }
        } catch (e: Exception) {
            if (logError) Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
            null
        }
    }
}
