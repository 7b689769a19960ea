package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * 메시지 수신 리스너.
 */
public interface ReceiveMessageListener extends PushListener {
    /**
     * @param message 수신된 메시지
     * @param isForeground 수신 시 앱이 포그라운드였으면 true
     */
    void onReceive(@NonNull CynoVioPushMessage message, boolean isForeground);
}
