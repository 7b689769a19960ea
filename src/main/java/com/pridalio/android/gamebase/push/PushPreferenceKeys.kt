package com.pridalio.android.gamebase.push

/**
 * 푸시 설정 관련 preference 키를 모아둔 object입니다.
 */
object PushPreferenceKeys {
    /**
     * 알림 옵션.
     */
    const val notificationOptionsKey = "gamebase.push.notification.options"
}
