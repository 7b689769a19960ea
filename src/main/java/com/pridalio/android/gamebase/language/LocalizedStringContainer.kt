/*
 * Keeps one LocalizedStrings per language in an insertion-ordered map keyed by the lowercased
 * language code. Data arrives as parsed JSON through loadRawStrings and loadFromMap, or one
 * language at a time; a later entry replaces an earlier one with the same code. Lookups lowercase
 * the code too, so "EN" and "en" share an entry.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger

class LocalizedStringContainer {
    private val languageMap: MutableMap<String, LocalizedStrings> = linkedMapOf()


    /**
     * Collects a key's value only for languages where it differs from that language's fallback.
     * Example: en has title→"Hi" and ko lacks title, so the result is {en=Hi}. A stored value
     * equal to "-" is skipped as well.
     */
    fun getDifferingStrings(localizedStringKey: String): Map<String, String> {
        val differingLocalizedStrings = mutableMapOf<String, String>()
        languageMap.forEach {
            if (it.value.getString(localizedStringKey) != it.value.defaultLocalizedStringValue) {
                differingLocalizedStrings[it.key] = it.value.getString(localizedStringKey)
            }
        }
        return differingLocalizedStrings
    }

    fun putStrings(languageCode: String, localizedStringsMap: Map<String, String>) {
        languageMap[languageCode.lowercase()] = LocalizedStrings(languageCode.lowercase(), localizedStringsMap)
    }

    fun loadFromMap(localizedStringsMap: Map<String, Map<String, String>>) {
        localizedStringsMap.forEach {
            languageMap[it.key.lowercase()] = LocalizedStrings(it.key.lowercase(), it.value)
        }
    }

    fun clear() {
        languageMap.clear()
    }

    /**
     * Never returns null despite the nullable type: an unknown code yields a new empty
     * LocalizedStrings.
     */
    fun getLanguage(languageCode: String): LocalizedStrings? {
        return getOrCreateLanguage(languageCode.lowercase())
    }

    /**
     * The created entry is not stored, so containsLanguage still returns false afterwards.
     */
    fun getOrCreateLanguage(languageCode: String): LocalizedStrings {
        return languageMap[languageCode.lowercase()] ?: LocalizedStrings(languageCode.lowercase(), linkedMapOf())
    }

    fun containsLanguage(languageCode: String) : Boolean {
        return languageMap[languageCode.lowercase()] != null
    }

    /**
     * Expects a JSON object mapping each language code to an object of key to text. A parse
     * failure logs an error and adds nothing, leaving existing entries in place.
     */
    fun loadRawStrings(localizedRawStrings: String) {
        val localizedStringMaps = try {
            JsonUtil.fromJson(localizedRawStrings, MutableMap::class.java) as MutableMap<*, *>
        } catch (exception: Exception) {
            Logger.e("GamebaseLocalizedStringContainer", "Could not load resource file. This file does not exist or has invalid format.")
            mutableMapOf<String, Map<String, String>>()
        }
        // The cast is unchecked, so inner values that are not string maps are not detected here.
        @Suppress("UNCHECKED_CAST")
        loadFromMap(localizedStringMaps as Map<String, Map<String, String>>)
    }

    /**
     * Returns the live map, so a caller's changes alter this container.
     */
    fun getLanguageMap(): MutableMap<String, LocalizedStrings> = languageMap

    fun getLanguageCodes(): List<String> = languageMap.keys.toList()

    /**
     * The other container's entries overwrite entries here that share a code. The same
     * LocalizedStrings objects are shared between both containers.
     */
    fun merge(gamebaseLocalizedStringContainer: LocalizedStringContainer) {
        languageMap.putAll(gamebaseLocalizedStringContainer.languageMap)
    }

    /**
     * Stores a new LocalizedStrings built from the strings, so a custom
     * defaultLocalizedStringValue falls back to "-".
     */
    fun putLanguage(gamebaseLocalizedStrings: LocalizedStrings) {
        putStrings(gamebaseLocalizedStrings.languageCode.lowercase(), gamebaseLocalizedStrings.strings)
    }

    companion object {

    }
}
