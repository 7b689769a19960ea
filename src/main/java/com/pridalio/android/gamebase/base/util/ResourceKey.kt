package com.pridalio.android.gamebase.base.util

/**
 * Sealed Class is used to process the read result of resource file using ResourceUtility.
 *
 */
internal sealed class ResourceKey(val name: String, val type: String) {
    /**
     * Empty has no name and no type, so neither typed branch in the readers ever matches it.
     */
    object Empty: ResourceKey("", "")
    /**
     * The type strings are Android resource type names used to look up the resource id.
     */
    class StringValue(name: String, val value: String = ""): ResourceKey(name, "string")
    class BooleanValue(name: String, val value: Boolean = false): ResourceKey(name, "bool")
}
