/*
 * Field-name keys for observer event data, plus a code value of -1.
 */
package com.pridalio.android.gamebase.event

import androidx.annotation.Keep

@Keep
object GamebaseObserverFields {
    const val DATA = "data"
    const val MESSAGE = "message"
    const val CODE = "code"

    const val INVALID_CODE = -1
}
