/*
 * Fallback text that LocalizedStrings returns for a key it does not hold.
 */
package com.pridalio.android.gamebase.language

object LocalizedStringConstants {
    const val defaultValue = "-"
}
