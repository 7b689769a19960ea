/*
 * Points the shared LoadingAnimation at the Apple ID loading drawable by overriding its animation
 * resource id.
 */
package com.pridalio.android.gamebase.auth.appleid.loading

import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.ui.LoadingAnimation

class AppleIdLoadingAnimation: LoadingAnimation() {

    override val animationResId: Int
        get() = R.drawable.gamebase_appleid_loading_animation
}
