package com.pridalio.android.gamebase.base.config

/**
 * Interface to read config data
 */
interface ConfigSection {
    /**
     * Null is allowed by the return type, so callers must handle a key with no value.
     */
    fun value(key: String): String?

    val keys: List<String>
}
