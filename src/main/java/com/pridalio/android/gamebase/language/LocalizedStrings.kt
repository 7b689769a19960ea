package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.config.ConfigSection

class LocalizedStrings(
    val languageCode: String,
    private val localizedStringsMap: Map<String, String>,
    val defaultLocalizedStringValue: String = LocalizedStringConstants.defaultValue
) : ConfigSection {

    val strings: Map<String, String>
        get() = localizedStringsMap

    override fun getKeys(): List<String> {
        return localizedStringsMap.keys.toList()
    }

    /**
     * A missing key returns the default value ("-" unless given) instead of null.
     */
    override fun getString(localizedStringKey: String): String {
        return localizedStringsMap[localizedStringKey] ?: defaultLocalizedStringValue
    }
}
