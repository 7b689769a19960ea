package com.pridalio.android.gamebase.iap

import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener

/**
 * The purchase module as GamebaseCore holds it: it hears launching updates and is released with
 * the other modules.
 */
abstract class GamebaseIapBase : BaseLaunchingInfoListener() {
    abstract fun clearListeners()

    /**
     * Overrides should call super so the listeners are still cleared.
     */
    open fun release() {
        clearListeners()
    }
}
