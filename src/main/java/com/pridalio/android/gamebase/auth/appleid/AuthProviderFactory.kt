/*
 * Exposes a static create() that returns a new AppleIdAuthProvider on each call; @Keep stops
 * shrinkers from removing or renaming it.
 */
package com.pridalio.android.gamebase.auth.appleid

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {

    @Keep
    @JvmStatic
    fun create(): AuthProvider {
        return AppleIdAuthProvider()
    }
}
