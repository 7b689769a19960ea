package com.pridalio.android.gamebase.internalreport.rule

import org.json.JSONObject

/**
 * Decides whether an action runs now, from its key's state, which it updates.
 */
interface DuplicationRule {
    /**
     * Whatever it writes into state is saved, whether it returns true or false.
     */
    fun shouldRun(state: JSONObject, now: Long): Boolean
}
