package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.analytics.AnalyticsEventHelper;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerRegistry;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.image.NotificationUtils;

/**
 * Handles a notification button up to API 30 (see {@link LegacyNotificationActionFactory}), as
 * NotificationClickHandler does from API 31: cancels the notification, sends the OPENED event and
 * calls the action listener, then opens the button's link or the app.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("cynovio.push.analytics.data");
        Parcelable parcelable = bundle != null ? bundle.getParcelable("cynovio.push.message") : null;
        Bundle actionData = bundle != null ? bundle.getBundle("cynovio.push.action.data") : null;
        // A broadcast without a readable message or without action data is dropped with no effect.
        if (!(parcelable instanceof CynoVioPushMessage) || actionData == null) {
            return;
        }
        CynoVioPushMessage message = (CynoVioPushMessage) parcelable;
        // Bundle.getInt gives 0 when the id is missing, so notification 0 is cancelled then.
        int notificationId = actionData.getInt("cynovio.push.action.notification.id");
        String type = actionData.getString("cynovio.push.action.type");
        String link = actionData.getString("cynovio.push.action.link");

        // Cancelled before anything else, so the notification goes away even when nothing opens
        // below.
        NotificationManagerCompat.from(context).cancel(notificationId);
        if (message.isAnalyticsEnabled()) {
            AnalyticsEventHelper.sendEvent(context, AnalyticsEventHelper.buildEvent(context, "OPENED", message));
        }
        PushAction.Builder builder = PushAction.newBuilder(PushAction.ActionType.from(type));
        builder.setNotificationId(notificationId);
        builder.setNotificationChannel(actionData.getString("cynovio.push.action.notification.channel"));
        builder.setPushMessage(message);
        PushListenerRegistry.getInstance().notifyAction(builder.build());

        // An OPEN_URL button without a link falls back to opening the app, like every other type.
        if (PushAction.ActionType.from(type) == PushAction.ActionType.OPEN_URL && link != null) {
            NotificationUtils.openUri(context, link);
        } else {
            Intent launchIntent = NotificationUtils.getLaunchIntent(context);
            if (launchIntent != null) {
                // A receiver's context is no activity, so starting one needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
