package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * 알림 버튼 클릭 리스너.
 */
public interface ReceiveActionListener extends PushListener {
    /**
     * Called on the main thread by PushListenerRegistry.notifyAction.
     */
    void onReceiveAction(@NonNull PushAction action);
}
