/*
 * Single-method callback that is handed ServerPushData through onServerPush.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.serverpush.ServerPushData

interface ServerPushListener {
    fun onServerPush(data: ServerPushData)
}
