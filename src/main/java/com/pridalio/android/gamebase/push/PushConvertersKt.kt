package com.pridalio.android.gamebase.push

import android.content.Context
import com.cynovio.android.push.b_2
import com.cynovio.android.push.n
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.CynoVioNotification
import com.cynovio.android.push.notification.CynoVioNotificationOptions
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
 * A null name fails at !! and lands in the catch like any other lookup failure. Callers treat the
 * returned 0 as "no such resource".
 */
private fun resolveResourceId(resourceName: String?, context: Context, defType: String): Int {
        return try {
                Utility.getResourceId(context, resourceName!!, defType)
        } catch (e: Exception) {
                0
        }
}

/**
 * Starts from the currently stored options, or fresh defaults if none exist. Any field this
 * conversion does not set keeps its existing value.
 */
fun GamebaseNotificationOptions.toCynoVioNotificationOptions(context: Context): CynoVioNotificationOptions {
        val currentOptions = CynoVioNotification.getDefaultOptions(context)
                ?: CynoVioNotificationOptions.newDefaultOptions()

        // 기존 옵션의 빌더에 foreground, badge, priority, 아이콘, 사운드 값을 덮어씀
        return currentOptions.a().apply {
                c(isForegroundEnabled)
                b(isBadgeEnabled)
                p(priority)

                // An empty name, or one that does not resolve to a drawable, leaves the current
                // icon as it is.
                if (!smallIconName.isNullOrEmpty()) {
                        val resId = resolveResourceId(smallIconName, context, "drawable")
                        if (resId != 0) {
                                q(resId)
                        }
                }

                // Sound names are looked up as "raw" resources. An unresolved name keeps the
                // current sound.
                if (!soundFileName.isNullOrEmpty()) {
                        val resId = resolveResourceId(soundFileName, context, "raw")
                        if (resId != 0) {
                                r(context, resId)
                        }
                }
        }.a()
}

fun CynoVioNotificationOptions.toGamebaseNotificationOptions(context: Context): GamebaseNotificationOptions {
        // foreground, badge, priority 값을 옮김
        val builder = GamebaseNotificationOptions.newBuilder()
                .enableForeground(k())
                .enableBadge(j())
                .setPriority(f())

        // If no name is found for the id, the builder keeps its default icon.
        getStringResource(g(), context)?.let {
                builder.setSmallIconName(it)
        }

        // 사운드 Uri 경로에서 리소스 id를 꺼내 이름으로 변환
        h()?.path?.replace("/", "")?.let {
                // Every "/" is removed, not just a leading one. For example, "/123" becomes "123"
                // and is then parsed as resource id 123.
                getStringResource(it.toInt(), context)?.let { soundFileName ->
                        builder.setSoundFileName(soundFileName)
                }
        }

        return builder.build()
}

fun b_2.toGamebasePushAgreement(): GamebasePushAgreement {
        return GamebasePushAgreement(c(), a(), b())
}

fun n.toGamebasePushTokenInfo(): GamebasePushTokenInfo {
        return GamebasePushTokenInfo(
                e(),
                g(),
                h(),
                c(),
                f(),
                a().toString(),
                d(),
                agreement.toGamebasePushAgreement()
        )
}

/**
 * "actionType" is always written. "message" and "userText" appear only when non-null, and the
 * finished JSON is handed to PushAction.from.
 */
fun com.cynovio.android.push.listener.PushAction.toGamebasePushAction(): com.pridalio.android.gamebase.event.data.PushAction? {
        val gamebasePushActionJson = JSONObject()
        gamebasePushActionJson.put("actionType", a().toString())

        message.toGamebasePushMessage()?.let {
                // Wrapping the string in a JSONObject nests the message as an object instead of an
                // escaped string.
                gamebasePushActionJson.put("message", JSONObject(it.toString()))
        }

        c()?.let {
                gamebasePushActionJson.put("userText", it)
        }

        return com.pridalio.android.gamebase.event.data.PushAction.from(gamebasePushActionJson.toString())
}

/**
 * On duplicate keys, entries from extraField override the message's own extras. Title and body are
 * omitted when null, and extras are stored as a serialized JSON string.
 */
fun CynoVioPushMessage.toGamebasePushMessage(extraField: Map<String, Any> = HashMap()): PushMessage? {
        val fullExtraField = extras.plus(extraField)

        val jsonObject = JSONObject()
        jsonObject.put("id", e())
        j()?.let { jsonObject.put("title", it) }
        b()?.let { jsonObject.put("body", it) }
        jsonObject.put("extras", JsonUtil.toJSONString(fullExtraField))

        return PushMessage.from(jsonObject.toString())
}
