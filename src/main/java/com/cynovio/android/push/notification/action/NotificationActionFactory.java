package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.image.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification buttons from API 31 on, where a tap may not go through a service or receiver to
 * an activity. Each button opens the app with the message and the action data in the extras that
 * NotificationClickHandler reads; an OPEN_URL button opens its link on top of the app.
 */
public class NotificationActionFactory {
    /**
     * The extras bundle "cynovio.push.analytics.data" of a button.
     */
    @NonNull
    static Bundle createActionExtras(@NonNull ButtonInfo button, int notificationId, @NonNull String channelId,
                                     @NonNull CynoVioPushMessage message) {
        Bundle actionData = new Bundle();
        actionData.putInt("cynovio.push.action.notification.id", notificationId);
        actionData.putString("cynovio.push.action.notification.channel", channelId);
        // The type and link go in exactly as the button has them and may be null.
        actionData.putString("cynovio.push.action.type", button.getType());
        actionData.putString("cynovio.push.action.link", button.getLink());

        Bundle bundle = new Bundle();
        bundle.putParcelable("cynovio.push.message", message);
        bundle.putBundle("cynovio.push.action.data", actionData);
        return bundle;
    }

    /**
     * The link's view intent for an OPEN_URL button with a link, else null.
     */
    @Nullable
    static Intent createLinkIntent(@NonNull ButtonInfo button) {
        // ActionType.from turns an unknown or null type into null, so only an OPEN_URL button with
        // a link gets an intent.
        if (PushAction.ActionType.from(button.getType()) != PushAction.ActionType.OPEN_URL || button.getLink() == null) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(button.getLink()));
    }

    @NonNull
    public List<NotificationCompat.Action> createActions(@NonNull List<ButtonInfo> buttons, @NonNull Context context,
                                                         int notificationId, @NonNull String channelId,
                                                         @NonNull CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        Intent launchIntent = NotificationUtils.getLaunchIntent(context);
        // Without a launch intent there is nothing for a button to open, so the notification gets
        // no buttons.
        if (launchIntent == null) {
            return actions;
        }
        // From API 31 on, a PendingIntent must declare whether it is mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        for (ButtonInfo button : buttons) {
            // A copy is made per button, so extras do not pile up on the shared launch intent.
            // setFlags replaces any flags the launch intent had, and the app starts in a fresh
            // task.
            Intent intent = new Intent(launchIntent)
                    .putExtra("cynovio.push.analytics.data", createActionExtras(button, notificationId, channelId, message))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent linkIntent = createLinkIntent(button);
            // getActivities puts the last intent on top, so the link opens over the app, and going
            // back returns to the app. Each button needs its own request code, as in the legacy
            // factory.
            PendingIntent pendingIntent = linkIntent == null
                    ? PendingIntent.getActivity(context, NotificationUtils.nextRequestCode(), intent, flags)
                    : PendingIntent.getActivities(context, NotificationUtils.nextRequestCode(), new Intent[] {intent, linkIntent}, flags);
            actions.add(new NotificationCompat.Action.Builder(0, button.getName(), pendingIntent).build());
        }
        return actions;
    }
}
