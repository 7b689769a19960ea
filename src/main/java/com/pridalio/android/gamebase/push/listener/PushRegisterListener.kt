package com.pridalio.android.gamebase.push.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.listeners.push.PushListener

/**
 * It extends PushListener, so a registration listener can be passed wherever a PushListener is
 * taken.
 */
interface PushRegisterListener : PushListener {
    /**
     * Told of every registerPush result, failed validation included; options is null when none
     * were given.
     */
    fun onPushRegister(initSettings: GamebaseToastPushInitSettings,
                       pushConfiguration: PushConfiguration,
                       options: GamebaseNotificationOptions?,
                       exception: GamebaseException?)
}
