/*
 * Contract for a push provider. Initialisation returns any error directly, while token
 * registration, removal and queries report through callbacks that pass a nullable value and a
 * nullable GamebaseException. @Keep stops code shrinking from removing or renaming the interface.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

@Keep
interface GamebaseToastPushable {

    fun initialize(
        activity: Activity,
        settings: GamebaseToastPushInitSettings
    ): GamebaseException?

    fun registerToken(
        activity: Activity,
        pushConfig: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit
    )

    /**
     * The callback receives the provider name together with any error; either may be null.
     */
    fun unregisterToken(activity: Activity, callback: (pushProvider: String?, exception: GamebaseException?) -> Unit)

    fun getNotificationOptions(context: Context): GamebaseNotificationOptions

    fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    )

    fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit)
}
