/*
 * Holds one LaunchingStability each for alpha, beta and real. Its string form is the JSON that
 * ValueObject's toJsonString produces.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

data class InternalReportStability(val alpha: LaunchingStability,
                                   val beta: LaunchingStability,
                                   val real: LaunchingStability): ValueObject() {
    override fun toString(): String {
        return toJsonString()
    }
}
