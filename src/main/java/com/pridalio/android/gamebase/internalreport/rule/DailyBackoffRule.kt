package com.pridalio.android.gamebase.internalreport.rule

import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Runs the action at once, then again no sooner than 1 day later, then 2 days, 4 days and so on.
 */
class DailyBackoffRule : DuplicationRule {
    override fun shouldRun(state: JSONObject, now: Long): Boolean {
        val runs = state.optInt("runs")
        // After n runs the wait is 2^(n-1) days since lastRun: runs=3 needs 4 days.
        if (runs > 0 && now - state.getLong("lastRun") < TimeUnit.DAYS.toMillis(1L shl (runs - 1))) {
            return false
        }
        // A refused call leaves the state as it was.
        state.put("runs", runs + 1).put("lastRun", now)
        return true
    }
}
