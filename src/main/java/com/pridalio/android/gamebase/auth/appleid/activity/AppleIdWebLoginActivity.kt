/*
 * Adapts the shared member web-view login activity for Apple ID. It supplies its own close-button
 * drawable and a fresh AppleIdLoadingAnimation as the loading indicator, and does no extra work in
 * onCleanup.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.auth.appleid.loading.AppleIdLoadingAnimation

class AppleIdWebLoginActivity: MemberWebViewLoginActivity() {

    override fun onCleanup() {
        // Nothing to do
    }

    override fun getCloseButtonIcon(): Int {
        return R.drawable.appleid_login_close_button
    }

    override fun createLoadingIndicator(): AppleIdLoadingAnimation {
        return AppleIdLoadingAnimation()
    }
}
