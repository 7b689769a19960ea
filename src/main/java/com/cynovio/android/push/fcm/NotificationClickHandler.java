/*
 * Detects activities launched from a push notification and reports the open. When an activity is
 * created, its launch intent is checked for the push analytics bundle. The embedded
 * CynoVioPushMessage is then recorded as an OPENED analytics event, and either a notification
 * action or a plain click is passed to PushListenerRegistry. Only onActivityCreated does work, and
 * the handler keeps no state, so one instance serves every activity.
 */
package com.cynovio.android.push.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.lifecycle.ActivityTracker;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsEventHelper;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerRegistry;
import com.cynovio.android.push.message.CynoVioPushMessage;

@RequiresApi(api = Build.VERSION_CODES.S)
public class NotificationClickHandler implements ActivityTracker.ActivityLifecycleCallbacks {

    public static final String TAG = "f";

    /**
     * Does nothing unless the bundle holds a CynoVioPushMessage under the message key; a missing
     * or different parcelable skips both tracking and listener notification.
     */
    private void handleLaunchExtras(@NonNull Context context, @NonNull Bundle bundle) {

        Parcelable parcelable = bundle.getParcelable("cynovio.push.message");
        if (parcelable instanceof CynoVioPushMessage) {
            CynoVioPushMessage pushMessage = (CynoVioPushMessage) parcelable;

            // message is opened
            trackOpenedEvent(context, pushMessage);

            handleActionData(context, bundle, pushMessage);
        }
    }

    /**
     * An action-data bundle means a notification action was used and goes to
     * handleNotificationAction; without it, the open counts as a plain click on the notification.
     */
    private void handleActionData(@NonNull Context context, @NonNull Bundle bundle, @NonNull CynoVioPushMessage message) {
        Bundle actions = bundle.getBundle("cynovio.push.action.data");
        if (actions != null) {
            handleNotificationAction(context, actions, message);

        } else {
            // handle click action
            PushListenerRegistry.getInstance().notifyClickNotification(message);
        }
    }

    /**
     * The OPENED event is sent only when the message has analytics enabled and the built event
     * reports itself valid; otherwise nothing is sent.
     */
    private void trackOpenedEvent(@NonNull Context context, @NonNull CynoVioPushMessage pushMessage) {

        if (pushMessage.isAnalyticsEnabled()) {
            Log.d(TAG, "analytics message : " + pushMessage);

            // create event
            AnalyticsEvent event = AnalyticsEventHelper.buildEvent(context, "OPENED", pushMessage);

            // fire
            if (event.isValid()) {
                AnalyticsEventHelper.sendEvent(context, event);
            }
        }

    }

    /**
     * Bundle.getInt returns 0 for a missing key, so absent data cancels notification 0; getString
     * returns null for a missing channel or action-type key.
     */
    private void handleNotificationAction(@NonNull Context context, @NonNull Bundle actionData, @NonNull CynoVioPushMessage message) {
        // id of notification
        int notificationId = actionData.getInt("cynovio.push.action.notification.id");
        String channelId = actionData.getString("cynovio.push.action.notification.channel");

        // saved action type when displayed the notification.
        PushAction.ActionType actionType = PushAction.ActionType.from(actionData.getString("cynovio.push.action.type"));

        // cancels a notification
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The notification is cancelled before listeners are told of the action.
        notificationManagerCompat.cancel(notificationId);

        // Create push action.
        PushAction.Builder actionBuilder = PushAction.newBuilder(actionType);
        actionBuilder.setNotificationId(notificationId);
        actionBuilder.setNotificationChannel(channelId);
        actionBuilder.setPushMessage(message);

        PushListenerRegistry.getInstance().notifyAction(actionBuilder.build());
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        final Intent intent = activity.getIntent();
        // Both the intent and its extras can be null, so both are checked before looking for the
        // analytics bundle.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras().getBundle("cynovio.push.analytics.data");
            if (bundle!=null) {
                Log.d(TAG, "launched by notification : " + activity);
                // After handling, the internal bundle is removed from the intent so later reads of
                // this same Intent no longer see it.
                handleLaunchExtras(activity.getApplicationContext(), bundle);

                // Removes the extra's data which is used internally.
                intent.removeExtra("cynovio.push.analytics.data");
            }
        }

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

}
