/*
 * Holds a default language and a device language, filled from a JSON extra carried by a
 * GamebaseException.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

internal class LanguageByLaunching private constructor(): ValueObject() {
    var defaultLanguage: String? = null
    var deviceLanguage: String? = null

    companion object {
        private const val errorKey = "language"

        /**
         * Reads the extra under the key "language" and maps it with fromJson. Any exception
         * becomes null, so callers check for null instead of catching.
         */
        fun fromException(exception: GamebaseException): LanguageByLaunching? {
            return try {
                fromJson(exception.getExtraString(errorKey), LanguageByLaunching::class.java)
            } catch (ignore: Exception) {
                null
            }
        }
    }
}
