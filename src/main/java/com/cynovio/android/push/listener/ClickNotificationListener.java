package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * 알림 클릭 리스너.
 */
public interface ClickNotificationListener extends PushListener {
    /**
     * Called on the main thread with the message of the tapped notification.
     */
    void onClickNotification(@NonNull CynoVioPushMessage message);
}
