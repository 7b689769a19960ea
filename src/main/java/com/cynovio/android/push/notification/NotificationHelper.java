package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.listener.ClickNotificationListener;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerRegistry;
import com.cynovio.android.push.listener.ReceiveActionListener;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.image.NotificationUtils;

/**
 * Helper class to use notification services.
 */
public final class NotificationHelper {

    /**
     * Returns the default notification options.
     *
     * @param context Application context
     *
     * @return return NotificationOptions {@link NotificationOptions} or null if the default options do not exist.
     */
    @Nullable
    public static NotificationOptions getOptions(@NonNull Context context) {
        // Null when no default options have been stored.
        return NotificationController.getInstance(context).getOptions();
    }

    /**
     * <p>
     * CynoVioNotificationService의 처리를 위한  PendingIntent 객체 생성한다.
     *  </p>
     *
     * @param context 생성을 위한 context 정보
     * @param message 푸시 메시지
     * @param contentIntent pendingIntent 객체
     *
     * @return PendingIntent 객체.
     */
    @Deprecated
    @NonNull
    public static PendingIntent createPendingIntent(@NonNull Context context, @NonNull CynoVioPushMessage message,
                                                    @Nullable PendingIntent contentIntent) {
        // Wraps contentIntent in an intent for CynoVioNotificationService, which later sends it.
        // The request code comes from NotificationUtils.nextRequestCode().
        return NotificationController.getInstance(context).createServiceIntent(message, contentIntent);
    }

    /**
     * This method shows the notification immediately.
     *
     * @param context Application context
     * @param id Notification unique ID
     * @param notification {@link Notification} object
     */
    public static void notify(@NonNull Context context, int id, @NonNull Notification notification) {
        NotificationController.getInstance(context).notify(id, notification);
    }

    /**
     * This method shows default notification.
     *
     * @param context Application context
     * @param message {@link CynoVioPushMessage} object
     */
    public static void showDefaultNotification(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        PendingIntent pendingIntent = NotificationUtils.createContentIntent(context, message);
        // "toast-default-channel" is a marker that the controller replaces with the real default
        // channel ID. It must match the string checked in NotificationController.showNotification.
        NotificationController.getInstance(context).showNotification("toast-default-channel", message, pendingIntent);
    }

    /**
     * This method shows the notification.
     *
     * @param context Application context
     * @param channelId Notification channel ID {@link android.app.NotificationChannel#getId()}
     * @param message {@link CynoVioPushMessage} object
     */
    public static void showNotification(@NonNull Context context, @NonNull String channelId, @NonNull CynoVioPushMessage message) {
        // The content intent is built from the message. Use showNotificationWithIntent to supply a
        // different one.
        PendingIntent pendingIntent = NotificationUtils.createContentIntent(context, message);
        NotificationController.getInstance(context).showNotification(channelId, message, pendingIntent);
    }

    /**
     * 주어진 intent를 사용하여 알림을 표시한다.
     *
     * @param context 생성을 위한 context 정보
     * @param channelId {@link android.app.NotificationChannel}의 채널ID
     * @param pushMessage 푸시 메시지
     * @param contentIntent 알림 클릭시 실행할 pendingIntent 객체
     */
    public static void showNotificationWithIntent(@NonNull Context context, @NonNull String channelId, @NonNull CynoVioPushMessage pushMessage, @Nullable PendingIntent contentIntent) {
        // contentIntent may be null; it is passed through unchanged to the controller.
        NotificationController.getInstance(context).showNotification(channelId, pushMessage, contentIntent);
    }

    /**
     * <p>
     * 푸시 알림의 기본 설정을 변경한다.
     * </p>
     * @param context Application context
     * @param options {@link NotificationOptions} object
     */
    public static void setOptions(@NonNull Context context, @Nullable NotificationOptions options) {
        // Null is handed to the preference store as is.
        NotificationController.getInstance(context).setOptions(options);
    }

    /**
     * <p>푸시 메시지 수신 혹은 액션 버튼 클릭시 호출되는 콜백을 설정한다.</p>
     *
     * @param callback 푸시 메시지 수신 혹은 액션 버튼을 클릭시 호출되는 콜백, null인경우 콜백 초기화.
     */
    public static void setReceiveActionListener(@Nullable ReceiveActionListener callback) {
        // The listener is held by the registry singleton, so it outlives the calling component
        // until replaced or cleared with null.
        PushListenerRegistry.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, callback);
    }

    /**
     * <p>푸시 메시지를 클릭시 호출되는 콜백을 설정한다.</p>
     *
     * @param callback 푸시 메시지 클릭시 호출되는 콜백, null인경우 콜백 초기화
     */
    public static void setClickNotificationListener(@Nullable ClickNotificationListener callback) {
        PushListenerRegistry.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, callback);
    }

}
