/*
 * Curried stability code builder: exception, then body, then category; for example failed,
 * 'login', 'auth' gives GB_AUTH_LOGIN_FAILED.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal val getStabilityCodeFuncWithException: (GamebaseException) -> (String) -> (String) -> String = { gbException: GamebaseException ->
    { stabilityBody: String ->
        val stabilityBodyWithException = "${stabilityBody}_${getStabilityCodeSuffixWithException(gbException)}"
        getStandardStabilityCodeFunc(stabilityBodyWithException)
    }
}
