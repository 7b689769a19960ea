/*
 * Uses a ContentProvider only as a startup hook: onCreate activates the SDK with the provider's
 * context under a temporary log level of 2, and every query, insert, update, delete and getType
 * call returns null or 0.
 */
package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastlogger.ToastLoggerBridge

@Keep
class GamebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val originalLogLevel = Logger.getLogLevel()

        Logger.setLogLevel(2)
        SessionState.setLogPrefix()

        Logger.d(TAG, "Try to active Gamebase SDK.")

        context?.let {
            ToastLoggerBridge.initializeWithCallback(it, { })
        } ?: Logger.v(TAG, "Context should not be null.")

        // Runs after the toast logger bridge setup and, like it, is skipped entirely when context
        // is null.
        context?.let(GamebaseCore.getInstance()::activeApp)

        // Restores the saved level only if it is still 2, so a different level set during
        // activation is kept instead of being overwritten.
        if (Logger.getLogLevel() == 2) {
            Logger.setLogLevel(originalLogLevel)
        }

        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    companion object {
        private const val TAG = "GamebaseInitProvider"
    }
}
