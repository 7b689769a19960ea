/*
 * Shared helpers for the terms callbacks: one prebuilt null-response error and a null-safe UTF-8
 * URL decoder.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseError
import java.net.URLDecoder

internal val nullResponseError = GamebaseError.newErrorWithAppendMessage(
    "com.pridalio.android.gamebase.terms.GamebaseTerms",
    GamebaseError.UI_UNKNOWN_ERROR,
    "webSocket response is null"
)

/**
 * Null input gives null.
 */
internal fun String?.decodeUrl() = this?.let {
    URLDecoder.decode(it, "utf-8")
}
