package com.pridalio.android.gamebase.internalreport.rule

import org.json.JSONObject

/**
 * Runs the action once, when it is asked for the count-th time since the state was cleared.
 */
class CountRule(private val count: Int = 3) : DuplicationRule {
    override fun shouldRun(state: JSONObject, now: Long): Boolean {
        // A missing "asked" reads as 0. With count 3 only the third call runs; later calls never
        // do until the state is cleared.
        val asked = state.optInt("asked") + 1
        state.put("asked", asked)
        return asked == count
    }
}
