package com.pridalio.android.gamebase.protocol

import java.net.URLDecoder

internal object UrlDecodeUtils {
    const val ENCODING = "utf-8"

    fun decode(src: String) = decodeSafely(src)

    /**
     * Returns null instead of throwing when the input has a malformed escape sequence.
     */
    private fun decodeSafely(src: String): String? {
        return try {
            URLDecoder.decode(src, ENCODING)
        } catch (e: Exception) {
            null
        }
    }
}

/** This query parameter value, URL-decoded (null when it is malformed). */
internal fun String.decodeQueryParam() = UrlDecodeUtils.decode(this)
