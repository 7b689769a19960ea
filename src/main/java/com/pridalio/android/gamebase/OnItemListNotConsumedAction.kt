/*
 * No-argument callback that, when invoked, reports its stored exception, report and user fields,
 * passing CONSUMABLE_LIST.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class OnItemListNotConsumedAction(val gbException: GamebaseException?, val report: GamebaseInternalReport, val userFields: HashMap<String, String>) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        reportPurchaseWithException(gbException, report, userFields, "CONSUMABLE_LIST")
    }
}
