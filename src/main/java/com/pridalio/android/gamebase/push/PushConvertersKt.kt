/*
 * Converts between the push library's types and the Gamebase push types: notification options both
 * ways, agreement settings, token info, received messages and actions. Gamebase options name icons
 * and sounds by resource name, while the library uses resource ids, so the private helpers
 * translate through Utility. Messages and actions are built as JSON and then parsed by the
 * Gamebase types' from methods. An action's message goes through the message conversion first.
 */
package com.pridalio.android.gamebase.push

import android.content.Context
import com.cynovio.android.push.AgreementSettings
import com.cynovio.android.push.PushResult
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.NotificationHelper
import com.cynovio.android.push.notification.NotificationOptions
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage
import org.json.JSONObject

private fun getStringResource(resId: Int, context: Context): String? {
        return Utility.getResourceName(context, resId)
}

/**
 * Any exception, including the one from !! on a null name, gives 0, which the callers read as not
 * found.
 */
private fun resolveResourceId(resourceName: String?, context: Context, defType: String): Int {
        return try {
                Utility.getResourceId(context, resourceName!!, defType)
        } catch (e: Exception) {
                0
        }
}

fun GamebaseNotificationOptions.toCynoVioNotificationOptions(context: Context): NotificationOptions {
        // Starting from the library's current options, or the defaults when it has none, keeps
        // every setting this function does not touch.
        val currentOptions = NotificationHelper.getOptions(context)
                ?: NotificationOptions.createDefault()

        // 기존 옵션의 빌더에 foreground, badge, priority, 아이콘, 사운드 값을 덮어씀
        return currentOptions.toBuilder().apply {
                setForegroundEnabled(isForegroundEnabled)
                setBadgeEnabled(isBadgeEnabled)
                setPriority(priority)

                // An icon or sound is replaced only when its name is non-empty and resolves to a
                // non-zero id; otherwise the previous one stays.
                if (!smallIconName.isNullOrEmpty()) {
                        val resId = resolveResourceId(smallIconName, context, "drawable")
                        if (resId != 0) {
                                setSmallIcon(resId)
                        }
                }

                if (!soundFileName.isNullOrEmpty()) {
                        val resId = resolveResourceId(soundFileName, context, "raw")
                        if (resId != 0) {
                                setSoundResource(context, resId)
                        }
                }
        }.build()
}

fun NotificationOptions.toGamebaseNotificationOptions(context: Context): GamebaseNotificationOptions {
        // foreground, badge, priority 값을 옮김
        val builder = GamebaseNotificationOptions.newBuilder()
                .enableForeground(isForegroundEnabled)
                .enableBadge(isBadgeEnabled)
                .setPriority(priority)

        // The small icon name is set only when the id resolves to a name.
        getStringResource(smallIcon, context)?.let {
                builder.setSmallIconName(it)
        }

        // 사운드 Uri 경로에서 리소스 id를 꺼내 이름으로 변환
        sound?.path?.replace("/", "")?.let {
                // The path holds the id, so "/123" becomes "123" and then 123 before the name
                // lookup; a null sound or path sets no sound name.
                getStringResource(it.toInt(), context)?.let { soundFileName ->
                        builder.setSoundFileName(soundFileName)
                }
        }

        return builder.build()
}

fun AgreementSettings.toGamebasePushAgreement(): GamebasePushAgreement {
        return GamebasePushAgreement(isAllowNotifications, isAllowAdvertisements, isAllowNightAdvertisements)
}

fun PushResult.toGamebasePushTokenInfo(): GamebasePushTokenInfo {
        return GamebasePushTokenInfo(
                pushType,
                token,
                userId,
                country,
                timezoneId,
                activatedDate.toString(),
                language,
                agreement.toGamebasePushAgreement()
        )
}

fun com.cynovio.android.push.listener.PushAction.toGamebasePushAction(): com.pridalio.android.gamebase.event.data.PushAction? {
        val gamebasePushActionJson = JSONObject()
        gamebasePushActionJson.put("actionType", actionType.toString())

        message.toGamebasePushMessage()?.let {
                // Parsed back into a JSONObject so the message nests as an object rather than a
                // quoted string.
                gamebasePushActionJson.put("message", JSONObject(it.toString()))
        }

        // userText is added only when present.
        userText?.let {
                gamebasePushActionJson.put("userText", it)
        }

        return com.pridalio.android.gamebase.event.data.PushAction.from(gamebasePushActionJson.toString())
}

fun CynoVioPushMessage.toGamebasePushMessage(extraField: Map<String, Any> = HashMap()): PushMessage? {
        // Keys in extraField override the message's own extras of the same name.
        val fullExtraField = extras.plus(extraField)

        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        title?.let { jsonObject.put("title", it) }
        body?.let { jsonObject.put("body", it) }
        // extras is stored as a JSON string value, not a nested object, and title and body are
        // left out when null.
        jsonObject.put("extras", JsonUtil.toJSONString(fullExtraField))

        return PushMessage.from(jsonObject.toString())
}
