/*
 * Shaped like ResultListener, but named onValue; T is chosen at each call, not fixed per listener.
 */
package com.pridalio.android.gamebase.internal.listeners

interface ValueListener {
    fun <T> onValue(value: T)
}
