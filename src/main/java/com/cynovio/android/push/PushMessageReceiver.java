package com.cynovio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.lifecycle.ActivityTracker;
import com.cynovio.android.push.message.ChannelPushMessage;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.NotificationHelper;
import com.cynovio.android.push.notification.image.NotificationUtils;

/**
 * 수신된 메시지를 알리는 작업을 수행하는 BroadcastReceiver
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * 푸시 수신을 알리기 위한 pending intent 를 구성한다.
     */
    @NonNull
    public final PendingIntent getContentIntent(@NonNull Context context, @NonNull ChannelPushMessage channelMessage,
                                                @NonNull Intent internalIntent) {
        // SDK_INT > R means API 31 (Android 12) and later. There the message travels inside the
        // activity intent's bundle, and the PendingIntent must declare its mutability, hence
        // FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            //  Android 12 이상에서는 메시지를 분석 데이터로 담아 액티비티를 직접 연다.
            Bundle bundle = new Bundle();
            // The caller's internalIntent is changed in place: its extras and flags are
            // overwritten.
            bundle.putParcelable("cynovio.push.message", channelMessage.getMessage());
            internalIntent.putExtra("cynovio.push.analytics.data", bundle);
            // CLEAR_TASK only works together with NEW_TASK. Any existing task of the target is
            // cleared before the activity starts.
            internalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A fresh request code keeps this PendingIntent apart from earlier ones, so
            // FLAG_UPDATE_CURRENT does not replace extras of notifications already shown.
            return PendingIntent.getActivity(context, NotificationUtils.nextRequestCode(), internalIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Request code 0 means equal intents share one PendingIntent. FLAG_UPDATE_CURRENT replaces
        // its extras with the latest ones.
        PendingIntent originIntent = PendingIntent.getActivity(context, 0,
                internalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //  analytics 처리를 위해 메시지와 origin intent 를 감싼 intent 를 반환한다.
        return NotificationHelper.createPendingIntent(context, channelMessage.getMessage(), originIntent);
    }

    /**
     * 수신된 메시지를 알리기 위한 notification intent 를 구성한다.
     *
     * @param context 컨텍스트
     * @param channelMessage 채널 메시지
     * @param originIntent push click 시 이동할 intent
     * @return 수신된 메시지를 알리기 위한 notification intent.
     */
    @Deprecated
    @NonNull
    public final PendingIntent getNotificationServiceIntent(@NonNull Context context,
                                                      @NonNull ChannelPushMessage channelMessage,
                                                      @NonNull PendingIntent originIntent) {
        return NotificationHelper.createPendingIntent(context, channelMessage.getMessage(), originIntent);
    }

    /**
     * 현재 앱이 실행 중인지 여부를 전달한다.
     *
     * @return 실행 중인 경우 true
     */
    public final boolean isAppForeground() {
        // This reads the same tracker state that PushMessageDispatcher uses to decide on
        // notifications.
        return ActivityTracker.isForeground();
    }

    /**
     * 수신된 메시지를 구성해서 메시지를 보이게 한다.
     *
     * @param context 컨텍스트
     * @param channelMessage 채널 메시지
     */
    public final void notify(@NonNull Context context, @NonNull ChannelPushMessage channelMessage) {
        NotificationHelper.showNotification(context, channelMessage.getChannelId(), channelMessage.getMessage());
    }

    /**
     * id 에 따른 메시지를 보이게 한다.
     *
     * @param context 컨텍스트
     * @param channelMessage 채널 메시지
     * @param pendingIntent 클릭 시 이동할 intent
     */
    public final void notify(@NonNull Context context, @NonNull ChannelPushMessage channelMessage,
                             @Nullable PendingIntent pendingIntent) {
        NotificationHelper.showNotificationWithIntent(context, channelMessage.getChannelId(),
                channelMessage.getMessage(), pendingIntent);
    }

    /**
     * id 에 따른 notification 을 보여준다.
     *
     * @param context 컨텍스트
     * @param id 알림 id
     * @param notification 알림
     */
    public final void notify(@NonNull Context context, int id, @NonNull Notification notification) {
        NotificationHelper.notify(context, id, notification);
    }

    /**
     * 메시지 수신 시, 호출되는 이벤트 핸들러
     *
     * @param context 컨텍스트
     * @param message 메시지
     */
    public abstract void onMessageReceived(@NonNull Context context, @NonNull ChannelPushMessage message);

    /**
     * {@link BroadcastReceiver#onReceive(Context, Intent)}
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra keys must match those written by PushMessageDispatcher. The channel id extra
        // is absent, so null, when the dispatcher got no channelId.
        CynoVioPushMessage message = intent.getParcelableExtra("com.cynovio.push.message");
        String channelId = intent.getStringExtra("com.cynovio.push.sender");
        onMessageReceived(context, new ChannelPushMessage("toast-default-channel", message, channelId));
    }

}
