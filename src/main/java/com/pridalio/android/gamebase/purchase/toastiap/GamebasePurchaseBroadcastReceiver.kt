/*
 * Receives broadcasts and passes the context and intent unchanged, even when null, to
 * GamebaseToastIap.onReceivedBroadcast after a verbose log entry.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

@Keep
class GamebasePurchaseBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.v("GamebasePurchaseBroadcastReceiver", "GamebasePurchaseBroadcastReceiver.onReceive()")
        GamebaseToastIap.onReceivedBroadcast(context, intent)
    }
}
