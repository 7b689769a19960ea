/*
 * Keeps one process-wide list of event handlers and passes each event message to all of them.
 * Adding, removing and clearing all lock the list, so they may be called from any thread.
 */
package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GamebaseEventHandlerManager {
    private val handlers: ArrayList<GamebaseEventHandler> = ArrayList()

    @JvmStatic
    fun addHandler(handler: GamebaseEventHandler) {
        // Duplicates are not filtered, so a handler added twice is notified twice per message.
        synchronized(handlers) { handlers.add(handler) }
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        // Returns before any handler runs, because the list copy is taken inside the launched
        // coroutine.
        AppScope.launch("GamebaseEventHandlerManager.notify") {
            // Handlers are called one at a time in list order, each on the main thread, from a
            // coroutine started by AppScope.
            synchronized(handlers) { ArrayList(handlers) }.forEach {
                withContext(Dispatchers.Main) {
                    it.onReceive(message)
                }
            }
        }
    }

    @JvmStatic
    fun clearHandlers() {
        synchronized(handlers) { handlers.clear() }
    }

    @JvmStatic
    fun removeHandler(handler: GamebaseEventHandler) {
        synchronized(handlers) { handlers.remove(handler) }
    }
}
