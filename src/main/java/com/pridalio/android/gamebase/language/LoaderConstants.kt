/*
 * Wait limit, in milliseconds, shared by the future-based loads in AbstractStringLoader.
 */
package com.pridalio.android.gamebase.language

object LoaderConstants {
    const val timeoutMillis: Long = 3000
}
