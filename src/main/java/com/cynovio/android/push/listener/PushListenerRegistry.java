package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.util.MainThread;

import java.util.EnumMap;
import java.util.Map;

/**
 * 종류별 푸시 리스너를 보관하고, 이벤트를 메인 스레드에서 전달한다. 리스너가 없는 이벤트는 버려진다.
 */
public final class PushListenerRegistry {
    /**
     * Created eagerly, so every caller shares this one registry.
     */
    private static final PushListenerRegistry instance = new PushListenerRegistry();

    /**
     * Setting a type again replaces its earlier listener.
     */
    private final Map<PushListener.Type, PushListener> listeners = new EnumMap<>(PushListener.Type.class);

    @NonNull
    public static PushListenerRegistry getInstance() {
        return instance;
    }

    /**
     * null 이면 그 종류의 리스너를 지운다.
     */
    public synchronized void setListener(@NonNull PushListener.Type type, @Nullable PushListener listener) {
        if (listener == null) {
            listeners.remove(type);
        } else {
            listeners.put(type, listener);
        }
    }

    /**
     * Synchronized with setListener, so a lookup on any thread sees the latest listener.
     */
    @Nullable
    private synchronized PushListener getListener(@NonNull PushListener.Type type) {
        return listeners.get(type);
    }

    public void notifyMessageReceived(@NonNull final CynoVioPushMessage message, final boolean isForeground) {
        // The listener is read now, on the caller's thread, so a listener removed before the
        // posted call runs still gets this event. This cast throws ClassCastException if the
        // RECEIVE_MESSAGE listener is not a ReceiveMessageListener.
        final ReceiveMessageListener listener = (ReceiveMessageListener) getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(message, isForeground);
                }
            });
        }
    }

    public void notifyClickNotification(@NonNull final CynoVioPushMessage message) {
        // Same rule as notifyMessageReceived: the CLICK_NOTIFICATION listener must be a
        // ClickNotificationListener.
        final ClickNotificationListener listener = (ClickNotificationListener) getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onClickNotification(message);
                }
            });
        }
    }

    public void notifyAction(@NonNull final PushAction action) {
        // Same rule as notifyMessageReceived: the RECEIVE_ACTION listener must be a
        // ReceiveActionListener.
        final ReceiveActionListener listener = (ReceiveActionListener) getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveAction(action);
                }
            });
        }
    }
}
