/*
 * Routes one received push message. It first sends a RECEIVED analytics event when the message
 * allows analytics. It then either broadcasts the message to each matching receiver in the app's
 * own package or, when none is found, decides whether to show the default notification itself.
 * Registered listeners are notified last on every path, using a foreground flag read once before
 * the branch.
 */
package com.cynovio.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.lifecycle.ActivityTracker;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsEventHelper;
import com.cynovio.android.push.listener.PushListenerRegistry;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.NotificationHelper;
import com.cynovio.android.push.notification.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * PushMessage dispatcher
 */
public final class PushMessageDispatcher {

    /**
     * 푸시 메시지를 전달한다.
     *
     * @param context 컨텍스트
     * @param message 메시지
     */
    public static void dispatchMessage(@NonNull Context context, @NonNull CynoVioPushMessage message,
                                       @Nullable String channelId) {
        // The event is built and handed to sendEvent before any delivery work, and sendEvent drops
        // it silently when AnalyticsEvent.isValid fails.
        if (message.isAnalyticsEnabled()) {
            AnalyticsEvent analyticsEvent
                    = AnalyticsEventHelper.buildEvent(context, "RECEIVED", message);
            AnalyticsEventHelper.sendEvent(context, analyticsEvent);
        }

        //  context 를 통해 등록된 PushMessageReceiver 가 있는 지 확인한다.
        ArrayList<Intent> receivers = findMessageReceivers(context);
        // Sampled once so the notification decision and the listener callback below both see the
        // same foreground state.
        boolean foreground = ActivityTracker.isForeground();
        // When at least one receiver is found, the dispatcher shows no notification itself,
        // whatever the foreground state; display is left to the receivers.
        if (receivers.size() > 0) {
            //  등록된 MessageReceiver 가 1개 이상 있는 경우에는 CynoVioPushMessage 를 전달한다.
            String permission = String.format("%s.%s", context.getPackageName(), "toast.push.permission.RECEIVE");
            for (Intent intent : receivers) {
                // These extra keys are the ones PushMessageReceiver.onReceive reads back, so both
                // sides must change together.
                intent.putExtra("com.cynovio.push.message", message);
                // The sender extra is left out rather than set, so the receiver's getStringExtra
                // returns null for it.
                if (channelId != null) {
                    intent.putExtra("com.cynovio.push.sender", channelId);
                }
                context.sendBroadcast(intent, permission);
            }
        } else {
            // Without receivers, background always gets the default notification. In the
            // foreground, null options or a disabled foreground option mean no notification at
            // all.
            if (!foreground) {
                NotificationHelper.showDefaultNotification(context, message);
            } else {
                NotificationOptions options = NotificationHelper.getOptions(context);
                if (options != null && options.isForegroundEnabled()) {
                    //  foreground 이어도 옵션이 허용된 경우, 노티피케이션을 보여준다.
                    NotificationHelper.showDefaultNotification(context, message);
                }
            }
        }

        //  등록된 리스너에도 이벤트를 전달한다.
        PushListenerRegistry.getInstance().notifyMessageReceived(message, foreground);
    }

    /**
     * 호출자와 같은 패키지의 PushMessageReceiver 목록을 얻는다.
     *
     * @param context context
     * @return IntentFilter 로 등록되어 있는 PushMessageReceiver 목록
     */
    @NonNull
    private static ArrayList<Intent> findMessageReceivers(@NonNull Context context) {
        Intent intent = new Intent("com.pridalio.android.push.MESSAGE_EVENT");
        // Restricting to this package keeps the query to receivers declared by the app itself.
        intent.setPackage(context.getPackageName());

        List<ResolveInfo> resolveList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        ArrayList<Intent> result = new ArrayList<>();
        if (resolveList.size() > 0) {
            for (ResolveInfo info : resolveList) {
                try {
                    // Each match becomes an explicit intent by loading its class by name. A class
                    // that fails to load is logged and skipped, so the result can be shorter than
                    // the resolve list.
                    result.add(new Intent(context, Class.forName(info.activityInfo.name)));
                } catch (ClassNotFoundException e) {
                    Logger2.logInfo("CynoVioPushMessageHandler", "class not found.", e);
                }
            }
        }
        // Never null; an empty list sends dispatchMessage down the notification path.
        return result;
    }
}
