/*
 * Treats target itself as the JSON text and returns it unchanged, ignoring context.
 */
package com.pridalio.android.gamebase.language

import android.content.Context

object RawStringLoader : AbstractStringLoader() {
    override fun load(
        context: Context,
        target: String,
        logError: Boolean
    ): String? {
        return target
    }
}
