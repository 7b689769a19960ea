/*
 * Filters incoming push messages against two key lists read from the app's meta-data before
 * passing them to the inherited notify. A message is shown only if its extras contain every
 * mandatory key and none of the blacklisted keys. The class is open, so subclasses can override
 * this check.
 */
package com.pridalio.android.gamebase.push.receiver

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.cynovio.android.push.PushMessageReceiver
import com.cynovio.android.push.message.ChannelPushMessage
import com.pridalio.android.gamebase.base.log.Logger

@Keep
open class GamebasePushMessageReceiver : PushMessageReceiver() {
    override fun onMessageReceived(context: Context, remoteMessage: ChannelPushMessage) {
        var mandatoryList = listOf<String>()
        var blacklist = listOf<String>()

        // If the meta-data cannot be read, for example when the bundle is absent, the exception is
        // swallowed and both lists stay empty, so every message is notified.
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )

            applicationInfo.metaData.getString("com.gamebase.sdk.push.receiver.notify_rule_mandatory")?.let {
                mandatoryList = it.split(",")
            }

            applicationInfo.metaData.getString("com.gamebase.sdk.push.receiver.notify_rule_blacklist")?.let {
                blacklist = it.split(",")
            }
        } catch (ignore: Exception) {
        }

        // Keys are matched exactly as split from the comma list, with no trimming. If an exception
        // is thrown during the checks, the remaining checks are skipped and the message is still
        // notified.
        try {
            for (item in mandatoryList) {
                if (!remoteMessage.message.extras.containsKey(item)) {
                    Logger.i(
                        TAG,
                        "Ignore notification because mandatory item '$item' does not exist in message.extras."
                    )
                    return
                }
            }

            for (item in blacklist) {
                if (remoteMessage.message.extras.containsKey(item)) {
                    Logger.i(TAG, "Ignore notification by blacklist '$item'")
                    return
                }
            }
        } catch (ignore: Exception) {
        }
        Logger.i(TAG, "Received message : ${remoteMessage.message}")
        notify(context, remoteMessage)
    }

    companion object {
        private val TAG: String = GamebasePushMessageReceiver::class.java.simpleName
    }
}
