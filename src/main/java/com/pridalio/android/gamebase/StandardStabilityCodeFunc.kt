/*
 * Builds 'GB_category_body' and uppercases it with Locale.ROOT, so the device locale never alters
 * the letters.
 */
package com.pridalio.android.gamebase

import java.util.Locale

internal val getStandardStabilityCodeFunc: (String) -> (String) -> String = { stabilityBody: String ->
    { category: String ->
        // 결과값은 반드시 대문자
        "GB_${category}_${stabilityBody}".uppercase(Locale.ROOT)
    }
}
