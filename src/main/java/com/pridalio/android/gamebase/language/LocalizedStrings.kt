/*
 * Looks up one language's texts by key and returns defaultLocalizedStringValue, "-" unless given,
 * for any key not in the map.
 */
package com.pridalio.android.gamebase.language

class LocalizedStrings(
    val languageCode: String,
    private val localizedStringsMap: Map<String, String>,
    val defaultLocalizedStringValue: String = LocalizedStringConstants.defaultValue
) {

    val strings: Map<String, String>
        get() = localizedStringsMap

    fun getKeys(): List<String> {
        return localizedStringsMap.keys.toList()
    }

    fun getString(localizedStringKey: String): String {
        return localizedStringsMap[localizedStringKey] ?: defaultLocalizedStringValue
    }
}
