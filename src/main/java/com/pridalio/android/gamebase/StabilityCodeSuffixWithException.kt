/*
 * Maps an exception to a suffix by checking success first, then user cancel; every other exception
 * gives FAILED.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isUserCanceled
import com.pridalio.android.gamebase.base.isSuccess

internal val getStabilityCodeSuffixWithException: (GamebaseException) -> String = { gbException: GamebaseException ->
    when {
        gbException.isSuccess -> "SUCCESS"
        gbException.isUserCanceled -> "CANCELED"
        else -> "FAILED"
    }
}
