/*
 * Contract for fetching localization text: return the text, or null when the target cannot be
 * loaded.
 */
package com.pridalio.android.gamebase.language

import android.content.Context

interface StringLoader {
    fun load(context: Context, target: String, logError: Boolean): String?
}
