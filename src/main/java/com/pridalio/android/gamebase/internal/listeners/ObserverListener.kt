/*
 * BaseListener that receives ObserverData through its single callback, onObserved.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.observer.ObserverData

interface ObserverListener : BaseListener {
    fun onObserved(data: ObserverData)
}
