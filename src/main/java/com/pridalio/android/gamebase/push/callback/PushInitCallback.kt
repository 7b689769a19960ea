package com.pridalio.android.gamebase.push.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions

/**
 * Callback to get result of push initialize
 */
interface PushInitCallback : PushBaseCallback {
    /**
     * Receives the result of push initialize
     *
     * @param pushSettings settings to initialize push
     * @param pushConfiguration current push configuration
     * @param notificationOptions notification options to display notification
     * @param exception error
     */
    fun onPushInit(pushSettings: GamebaseToastPushInitSettings?, pushConfiguration: PushConfiguration?, notificationOptions: GamebaseNotificationOptions?, exception: GamebaseException?)
}
