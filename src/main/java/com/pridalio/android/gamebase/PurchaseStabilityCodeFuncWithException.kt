/*
 * Curried purchase stability code builder: exception, then body, then category; for example
 * canceled, 'buy', 'iap' gives GB_IAP_BUY_CANCELED.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal val getPurchaseStabilityCodeFuncWithException: (GamebaseException) -> (String) -> (String) -> String = { gbException: GamebaseException ->
    { stabilityBody: String ->
        val stabilityBodyWithException = "${stabilityBody}_${getStabilityCodeSuffixWithException(gbException)}"
        getStandardStabilityCodeFunc(stabilityBodyWithException)
    }
}
