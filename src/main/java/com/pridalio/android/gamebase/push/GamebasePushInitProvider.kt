/*
 * Registers the push library's listeners for received messages, notification clicks and action
 * clicks when Android creates this provider. Each callback is turned into a GamebaseEventMessage
 * and broadcast through GamebaseEventHandlerManager. Android creates providers when the process
 * starts, so the listeners are in place without any call from app code. After registering them, it
 * reapplies the notification options saved in encrypted preferences. The data methods only return
 * null or 0, since the provider serves no content.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.annotation.Keep
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.NotificationHelper
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

/**
 * GamebasePush 초기화를 위한 ContentProvider입니다.
 */
@Keep
class GamebasePushInitProvider : ContentProvider() {

    /**
     * 저장되어 있는 알림 옵션을 적용합니다.
     */
    private fun setNotificationOptions() {
        // Without a context nothing is applied; an absent or empty stored string leaves the push
        // library's current options as they are.
        val context = context ?: return
        val optionString = PreferencesUtil.getEncryptedString(PushPreferenceKeys.notificationOptionsKey, null)
        if (optionString.isNullOrEmpty()) return

        // toCynoVioNotificationOptions merges these over the library's existing options rather
        // than replacing them all.
        val notificationOptions = GamebaseNotificationOptions.from(optionString)
        NotificationHelper.setOptions(context, notificationOptions.toCynoVioNotificationOptions(context))
    }

    /**
     * Content provider 인스턴스가 생성될 때 호출됩니다.
     */
    override fun onCreate(): Boolean {
        // 푸시 수신 리스너 등록
        CynoVioPush.setOnReceiveMessageListener { message: CynoVioPushMessage, isForeground: Boolean ->
            val extraField: MutableMap<String, Any> = HashMap()
            // toGamebasePushMessage merges this flag into the message extras, replacing any extra
            // already named isForeground.
            extraField["isForeground"] = isForeground
            val pushMessage = message.toGamebasePushMessage(extraField)
            // 수신된 푸시 메시지를 전달
            GamebaseEventHandlerManager.notifyAllHandlers(
                    GamebaseEventMessage(
                            "pushReceivedMessage",
                            pushMessage?.toJsonString()
                    )
            )
        }

        // 푸시 클릭 리스너 등록
        NotificationHelper.setClickNotificationListener { message: CynoVioPushMessage ->
            // 푸시 클릭 이벤트 전달
            GamebaseEventHandlerManager.notifyAllHandlers(
                    GamebaseEventMessage(
                            "pushClickMessage",
                            message.toGamebasePushMessage()?.toJsonString()
                    )
            )
        }

        // 푸시 액션 클릭 리스너 등록
        NotificationHelper.setReceiveActionListener { action: PushAction ->
            // 푸시 액션 클릭 이벤트 전달
            GamebaseEventHandlerManager.notifyAllHandlers(
                    GamebaseEventMessage(
                            "pushClickAction",
                            action.toGamebasePushAction()?.toJsonString()
                    )
            )
        }
        // Called after the listeners are set, so they are registered even if reading the stored
        // options throws.
        setNotificationOptions()
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
