package com.pridalio.android.gamebase.internalreport.rule

import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Runs the action at most once in each window.
 */
class WindowRule(private val windowMillis: Long = TimeUnit.HOURS.toMillis(1)) : DuplicationRule {
    override fun shouldRun(state: JSONObject, now: Long): Boolean {
        // A refused call keeps lastRun, so the window counts from the last run, not the last ask.
        if (state.has("lastRun") && now - state.getLong("lastRun") < windowMillis) {
            return false
        }
        state.put("lastRun", now)
        return true
    }
}
