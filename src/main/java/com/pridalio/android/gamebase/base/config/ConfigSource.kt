/*
 * Reads config as named sections, each available as a ConfigSection, a raw key-to-value map, or a
 * default section.
 */
package com.pridalio.android.gamebase.base.config

/**
 * Interface to read config data
 */
interface ConfigSource {
    val sectionNames: List<String>

    fun sectionValues(key: String): Map<String, String>?

    fun section(key: String): ConfigSection?

    fun defaultSection(name: String): ConfigSection?

    fun getSections(): Map<String, ConfigSection>
}
