/*
 * Receives push messages from the messaging library and turns each message that carries a data
 * payload into a system notification. onMessageReceived filters on the payload, and onNotification
 * reads the title, body, colors, icons, priority and sound from the extras through getString,
 * which also writes missing keys back into the same map. A launch intent for the app becomes the
 * tap action, and the notification is posted only when the app is in the background or the screen
 * is off. Building happens on a new thread under a lock on the shared PushNotificationBuilder, and
 * every message reuses one notification id.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.cynovio.android.push.PushMessageReceiver;
import com.cynovio.android.push.message.ChannelPushMessage;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushNotificationBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;

import java.util.Map;
import java.util.Set;

/**
 * FCM-related message callback listener.
 *
 */
@Keep
public class PushFCMListener extends PushMessageReceiver {

    private static final String TAG = "PushFCMListener";
    /**
     * Extra keys read from the data payload; each optional value overrides the builder only when
     * it is non-empty.
     */
    private static final String KEY_TITLE_COLOR = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY = "gamebase_push_notification_priority";

    /**
     * A fixed id: each new notification cancels and replaces the previous one, so at most one from
     * this listener is visible.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Invoked when a push message is received.
     * Messages with a data payload are shown as a notification.
     *
     * @param context context
     * @param message Message object to receive
     */
    @Override
    public void onMessageReceived(@NonNull Context context, @NonNull ChannelPushMessage message) {
        Logger.d(TAG, "onMessageReceived()" + message.toString());

        final CynoVioPushMessage pushMessage = message.getMessage();

        // Only messages with a data payload produce a notification; a message with no extras is
        // just logged.
        if (pushMessage.getExtras().size() > 0) {
            Logger.d(TAG, "Message data payload: " + pushMessage.getExtras());
            onNotification(context, message);
        }

        // The body is only logged here; the text that is shown comes from the extras.
        if (message.getMessage().getBody() != null) {
            Logger.d(TAG, "Message Notification Body: " + message.getMessage().getBody());
        }
    }

    /**
     * Get value from data if it exists. Or, Put value, if it not exists.
     *
     * @param key       The key to get value
     * @param value     The value to set
     * @param data      Data map
     * @return          Value of key
     */
    private static String getString(String key, String value, Map<String, String> data) {
        // There are three cases: a non-empty value is returned; a present but empty value yields
        // the default without changing the map; an absent key gets the default written into the
        // map, null defaults included. For example, with data {} and key "title", the app name is
        // both stored and returned.
        String valueFromData = data.get(key);

        if (valueFromData != null) {
            return (TextUtils.isEmpty(valueFromData)) ? value : valueFromData;
        } else {
            data.put(key, value);
            return value;
        }
    }

    /**
     * Show a notification for the received message.
     *
     * @param context Context
     * @param message Message to be shown
     */
    protected void onNotification(@NonNull Context context, @NonNull ChannelPushMessage message) {

        final Map<String, String> data = message.getMessage().getExtras();
        String msg;
        String soundFilename = "default";

        Logger.d(TAG, "onNotification : data : " + data);
        Logger.i(TAG, "FCM_TYPE");

        // Falls back to "", and if the key is absent it also stores body="" in the extras.
        msg = getString("body", "", data);

        final String appName = getString("title", PushUtil.getAppName(context), data);
        // The "content" key is consulted only when "body" is missing or empty; for example,
        // body="" and content="Hi" gives "Hi".
        final String content = TextUtils.isEmpty(msg) ? getString("content", "", data) : msg;
        // These optional values stay null when absent or empty, which later leaves the builder's
        // reset defaults in place.
        final String titleColor = getString(KEY_TITLE_COLOR, null, data);
        final String bodyColor = getString(KEY_BODY_COLOR, null, data);
        final String backgroundColor = getString(KEY_BG_COLOR, null, data);
        final String largeIconUrl = getString(KEY_ICON_URL, null, data);
        final String infoText = getString(KEY_MINI_ICON_LABEL, null, data);
        final String rightIconUrl = getString(KEY_MINI_ICON_NAME, null, data);
        final String bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);
        final String priority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        // sound starts as null, so the finally block sees an empty value if getString throws. An
        // empty or missing sound is recorded as "default" in the map and soundFilename keeps
        // "default"; otherwise the given name, such as "bell.mp3", is used.
        String sound = null;
        try {
            sound = getString("sound", "", data);
        } catch (Exception e) {
            // falls back to the default sound below
        } finally {
            if (TextUtils.isEmpty(sound)) {
                data.put("sound", "default");
            } else {
                soundFilename = sound;
            }
            Logger.i(TAG, "sound File name : " + soundFilename);
        }

        Bundle args = new Bundle();

        try {
            for (String key : data.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
                    args.putString(key, data.get(key));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.w(TAG, "Unexpected exception : " + ex.getMessage());
        }

        // The tap action opens the app's own launch activity, as returned by the package manager.
        Intent intent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. From API level S a mutability flag is mandatory, which is why FLAG_IMMUTABLE is
        // added there.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)
        );
        // Built by the helper inherited from the receiver base class, from the message and the
        // launch PendingIntent; the builder receives both.
        final PendingIntent pendingServiceIntent = getNotificationServiceIntent(context, message, pendingIntent);

        // A notification is posted only when the app is in the background or the screen is off; a
        // foreground app with the screen on gets nothing here.
        if (!ActivityLifecycleTracker.isInForeground() || !PushUtil.isScreenOn(context)) {
            Logger.d(TAG, "Set NotificationManager.");

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // These flags go on the intent handed to the builder: they reuse a running instance of
            // the launch activity rather than stacking another, and keep the task out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // One shared builder instance, whose fields are all set and read under its own lock
            // below.
            final PushNotificationBuilder builder = PushNotificationBuilder.getInstance(context);

            try {
                // Strips the extension at the first dot: "bell.mp3" becomes "bell" and "a.b.wav"
                // becomes "a". With no dot, indexOf gives -1, substring throws, and the name, such
                // as "default", is kept.
                soundFilename = soundFilename.substring(0, soundFilename.indexOf("."));
            } catch (Exception ex) {
                // a name without an extension is kept as is
            }

            // An effectively final copy, so the lambda can capture it.
            final String soundName = soundFilename;

            // Building and posting happen on a new thread, off the receiver's calling thread.
            new Thread(()-> {
                notificationManager.cancel(NOTIFICATION_ID);

                final Notification notification;
                // Locking the shared builder keeps two messages that arrive together from mixing
                // their fields; reset first clears anything left over from the previous
                // notification.
                synchronized (builder) {
                    builder.reset();
                    builder.setIntents(pendingServiceIntent, intent);

                    builder.appName = appName;
                    builder.message = content;

                    builder.soundName = soundName;


                    // Empty values are skipped, so the builder keeps its post-reset defaults.
                    if (!TextUtils.isEmpty(titleColor)) {
                        builder.titleColor = titleColor;
                    }

                    if (!TextUtils.isEmpty(bodyColor)) {
                        builder.textColor = bodyColor;
                    }

                    if (!TextUtils.isEmpty(backgroundColor)) {
                        builder.backgroundColor = backgroundColor;
                    }

                    if (!TextUtils.isEmpty(largeIconUrl)) {
                        builder.largeIconUrl = largeIconUrl;
                    }

                    if (!TextUtils.isEmpty(infoText)) {
                        builder.infoText = infoText;
                    }

                    if (!TextUtils.isEmpty(rightIconUrl)) {
                        builder.rightIconUrl = rightIconUrl;
                    }

                    if (!TextUtils.isEmpty(bigPictureUrl)) {
                        builder.bigPictureUrl = bigPictureUrl;
                    }

                    if (!TextUtils.isEmpty(priority)) {
                        builder.priority = priority;
                    }

                    Logger.d(TAG, "start Notification");
                    notification = builder.build();
                    Logger.d(TAG, "end  Notification");
                }

                // Posted outside the lock, once the notification object is complete.
                notificationManager.notify(NOTIFICATION_ID, notification);
            }).start();
        }
    }
}
