@file:JvmName("TermsNullChecker")

package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * GamebaseCore.TermsApi's guard: before initialize, or without a terms module, a call ends with
 * error 1 (not initialized) instead of reaching the module.
 */
private fun notInitialized(api: String) = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED).also {
    // The warning is logged on every guarded call. The returned error's domain names GamebaseCore,
    // not this file.
    Logger.w("GamebaseCore", "$api() : Gamebase is not initialized. Please initialize Gamebase first.")
}

fun queryTerms(initialized: Boolean, terms: GamebaseTerms?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
    // Even a terms module that is present gets no call before initialize. With a null callback the
    // failure is only logged.
    if (!initialized || terms == null) {
        callback?.onCallback(null, notInitialized("queryTerms"))
        return
    }
    terms.queryTerms(callback)
}

fun showTerms(initialized: Boolean, terms: GamebaseTerms?, activity: Activity, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
    if (!initialized || terms == null) {
        callback?.onCallback(null, notInitialized("showTermsView"))
        return
    }
    terms.showTermsView(activity, configuration, callback)
}

/**
 * configuration is not null-checked. Only its termsSeq, termsVersion and contents reach the
 * module.
 */
fun updateTerms(initialized: Boolean, terms: GamebaseTerms?, configuration: GamebaseUpdateTermsConfiguration, callback: GamebaseCallback?) {
    if (!initialized || terms == null) {
        callback?.onCallback(notInitialized("updateTerms"))
        return
    }
    terms.updateTerms(configuration.termsSeq, configuration.termsVersion, configuration.contents, callback)
}

/** Backs Gamebase.Terms.isShowingTermsView: false without a terms module. */
fun hasAgreedTerms(terms: GamebaseTerms?) = terms?.isWebViewShowing() ?: false
