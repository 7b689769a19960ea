package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.rule.DuplicationRule
import org.json.JSONObject

private const val STATE_KEY_PREFIX = "internal_report_duplication_"

private val lock = Any()

/**
 * Runs the action unless the rule finds it a duplicate of what was asked for under the key. The
 * key's state is kept in the preferences, so it lasts across app starts until it is cleared.
 */
fun executeIfNotDuplicated(key: String, rule: DuplicationRule, action: () -> Unit) {
    // The lock covers the read, the rule and the write, so two calls for one key cannot both see
    // the old state and both run.
    val run = synchronized(lock) {
        val state = PreferencesUtil.getJsonObject(STATE_KEY_PREFIX + key) ?: JSONObject()
        // The rule changes state in place; it is saved even when the answer is no, so counts and
        // times carry over.
        rule.shouldRun(state, System.currentTimeMillis()).also { PreferencesUtil.putJsonObject(STATE_KEY_PREFIX + key, state) }
    }
    // The action runs outside the lock, so a slow action holds up no other caller.
    if (run) {
        action()
    }
}

/**
 * The next call for the key then finds an empty state, as on first use.
 */
fun clearDuplicationState(key: String) {
    synchronized(lock) {
        PreferencesUtil.remove(STATE_KEY_PREFIX + key)
    }
}

/**
 * The bundled stability file is encrypted with a key this build does not hold: nothing is decoded,
 * and the report runs on the stability settings launching hands it.
 */
fun String.decryptWithDefaultKey(): String? = null
