package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GamebaseEventHandlerManager {
    private val handlers: ArrayList<GamebaseEventHandler> = ArrayList()

    @JvmStatic
    fun addHandler(handler: GamebaseEventHandler) {
        // The same handler added twice is kept twice and notified twice.
        handlers.add(handler)
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        AppScope.launch("GamebaseEventHandlerManager.notify") {
            // Handlers are called one at a time in list order, each on the main thread, from a
            // coroutine started by AppScope.
            handlers.forEach {
                withContext(Dispatchers.Main) {
                    it.onReceive(message)
                }
            }
        }
    }

    @JvmStatic
    fun clearHandlers() {
        handlers.clear()
    }

    @JvmStatic
    fun removeHandler(handler: GamebaseEventHandler) {
        // Removes only the first matching entry, so a handler added twice stays once.
        handlers.remove(handler)
    }
}
