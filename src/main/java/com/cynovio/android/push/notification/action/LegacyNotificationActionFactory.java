package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.image.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification buttons up to API 30: each button goes to {@link NotificationActionReceiver}.
 */
public class LegacyNotificationActionFactory extends NotificationActionFactory {
    @NonNull
    @Override
    public List<NotificationCompat.Action> createActions(@NonNull List<ButtonInfo> buttons, @NonNull Context context,
                                                         int notificationId, @NonNull String channelId,
                                                         @NonNull CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : buttons) {
            Intent intent = new Intent(context, NotificationActionReceiver.class).putExtra("cynovio.push.analytics.data",
                    createActionExtras(button, notificationId, channelId, message));
            // Intents that differ only in extras count as the same, so each button takes its own
            // request code. With a shared code, FLAG_UPDATE_CURRENT would give every button the
            // last button's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.nextRequestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Icon 0, so the button shows no icon.
            actions.add(new NotificationCompat.Action.Builder(0, button.getName(), pendingIntent).build());
        }
        return actions;
    }
}
