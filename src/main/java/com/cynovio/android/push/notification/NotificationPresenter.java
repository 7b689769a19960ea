/*
 * Builds the Android notification for one push message and hands it, with its ID, to a
 * NotificationCallback. show sets up a NotificationCompat.Builder from the options, then adds
 * title, body, big text, badge type and a named sound. It then handles the rich parts: group
 * summary, action buttons, large icon and media image. Messages without rich content or without
 * images are delivered synchronously on the calling thread; when a large icon or media is present,
 * the images are downloaded on a shared executor and the callback runs there. The builder changes
 * step by step, so later steps such as the media style replace earlier ones.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.concurrent.NamedExecutorFactory;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.GroupInfo;
import com.cynovio.android.push.message.LargeIconInfo;
import com.cynovio.android.push.message.MediaInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.LegacyNotificationActionFactory;
import com.cynovio.android.push.notification.action.NotificationActionFactory;
import com.cynovio.android.push.notification.image.BitmapFetcher;
import com.cynovio.android.push.notification.image.BitmapScaler;
import com.cynovio.android.push.notification.image.NotificationUtils;
import com.cynovio.android.util.StringUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

class NotificationPresenter
{
    private static final String TAG = "f";
    /**
     * One executor shared by all presenters, so blocking image downloads stay off the caller's
     * thread.
     */
    private static final ExecutorService EXECUTOR = new NamedExecutorFactory("push-notification").create();

    @NonNull
    private final String channelId;
    private final int notificationId;

    @Nullable
    private final PendingIntent contentIntent;

    @NonNull
    private final CynoVioPushMessage message;

    NotificationPresenter(int notificationId, @NonNull String channelId, @NonNull CynoVioPushMessage message, @Nullable PendingIntent contentIntent)
    {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * Null options fall back to the built-in defaults, as the group summary relies on.
     */
    @NonNull
    private static NotificationCompat.Builder createBuilder(@NonNull Context context, @NonNull String channelId, @Nullable NotificationOptions options)
    {
        if (options == null)
        {
            options = NotificationOptions.createDefault();
        }

        // Integer.MIN_VALUE as small icon means unset and falls back to the app's default icon;
        // auto-cancel removes the notification when tapped.
        @NonNull final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(options.getSmallIcon() != Integer.MIN_VALUE ? options.getSmallIcon() : NotificationUtils.getDefaultSmallIcon(context))
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());

        // Light, vibration and sound are each either set explicitly or added to this bitmask. For
        // example, options with only a vibrate pattern give DEFAULT_LIGHTS | DEFAULT_SOUND.
        int defaults = 0;
        int color = options.getColor();

        if (color != Integer.MIN_VALUE)
        {
            builder.setColorized(true).setColor(color);
        }

        int lightColor = options.getLightColor();

        if (lightColor != Integer.MIN_VALUE)
        {
            builder.setLights(lightColor, options.getLightOnMs(), options.getLightOffMs());
        }
        else
        {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }

        @Nullable long[] vibratePattern = options.getVibratePattern();

        if (vibratePattern != null)
        {
            builder.setVibrate(vibratePattern);
        }
        else
        {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }

        @Nullable final Uri sound = options.getSound();

        if (sound != null)
        {
            builder.setSound(sound);
        }
        else
        {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }

        builder.setDefaults(defaults);

        return builder;
    }

    @Nullable
    @WorkerThread
    private Bitmap loadLargeIcon(@NonNull Context context, @Nullable LargeIconInfo largeIcon, @NonNull NotificationCompat.Builder builder)
    {
        @Nullable Bitmap largeIconBitmap = null;

        // Blocks on the fetcher's result, so it must run on a worker thread. Any failure,
        // including interruption, still calls setLargeIcon with null and returns null, which lets
        // loadMediaImage put the media image in its place.
        if (largeIcon != null && !StringUtils.isNullOrEmpty(largeIcon.getUrl()))
        {
            @NonNull final BitmapFetcher iconFetcher = new BitmapFetcher(largeIcon.getUrl());

            try
            {
                @Nullable Bitmap icon = iconFetcher.load(context).get();
                largeIconBitmap = BitmapScaler.scale(context, icon);
            }
            catch (Exception ie)
            {
                Logger2.logInfo(TAG, "failed to load large icon image", ie);
            }

            builder.setLargeIcon(largeIconBitmap);
        }

        return largeIconBitmap;
    }

    private void setBadgeType(int badgeCount, int badgeIconType, @NonNull NotificationCompat.Builder builder)
    {
        // Only the icon type is applied; the badge count argument does not reach the builder.
        builder.setBadgeIconType(badgeIconType);
    }

    @WorkerThread
    private void loadMediaImage(@NonNull Context context, @Nullable MediaInfo media, @Nullable Bitmap largeBitmap, @NonNull NotificationCompat.Builder builder)
    {
        if (media != null && !StringUtils.isNullOrEmpty(media.getUrl()))
        {
            @NonNull final BitmapFetcher imageFetcher = new BitmapFetcher(media.getUrl());

            try
            {
                @Nullable final Bitmap image = imageFetcher.load(context).get();

                if (image != null)
                {
                    // Without a large icon, the scaled media image takes its place, so the
                    // collapsed notification still shows a thumbnail.
                    @Nullable Bitmap largeBitmapIcon = largeBitmap;

                    if (largeBitmap == null)
                    {
                        largeBitmapIcon = BitmapScaler.scale(context, image);
                        builder.setLargeIcon(largeBitmapIcon);
                    }

                    @NonNull final NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                    bigStyle.bigPicture(image);

                    // When hiding is requested, the expanded view drops the large icon and shows
                    // only the big picture.
                    if (media.isLargeIconHiddenOnExpand())
                    {
                        bigStyle.bigLargeIcon(null);
                    }
                    else
                    {
                        bigStyle.bigLargeIcon(largeBitmapIcon);
                    }

                    // This replaces the BigTextStyle set earlier in show, since a builder holds
                    // only one style.
                    builder.setStyle(bigStyle);
                }
            }
            catch (Exception e)
            {
                Logger2.logInfo(TAG, "failed to load media image", e);
            }
        }
    }

    private static void setSound(@NonNull Context context, @Nullable String soundName, @NonNull NotificationCompat.Builder builder)
    {
        if (StringUtils.isNullOrEmpty(soundName))
        {
            return;
        }

        int resId = NotificationUtils.getResourceId(context, soundName, "raw");

        if (resId > 0)
        {
            @NonNull final Uri sound = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(resId))
                    .build();

            builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
        }
    }

    private static void addGroupSummary(@NonNull Context context, @NonNull String channelId, @Nullable GroupInfo group, @NonNull NotificationCompat.Builder builder)
    {
        if (group == null || StringUtils.isNullOrEmpty(group.getKey()))
        {
            return;
        }

        // Group summaries are handled only from Android 7.0 (API 24).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            return;
        }

        @NonNull final String groupKey = group.getKey();
        @Nullable final String summary = group.getDescription();
        // Masking with 0x0FFFFFFF keeps the ID non-negative and stable per key, so each message in
        // a group reposts the same summary; a key whose hashCode is -1 gives 268435455.
        int notificationId = groupKey.hashCode() & 0x0FFFFFFF;
        @NonNull final String title = NotificationUtils.getAppName(context);

        NotificationCompat.InboxStyle summaryStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(title)
                .setSummaryText(summary);

        // The summary uses default options and is posted at once, before the message itself
        // reaches the callback.
        NotificationCompat.Builder summaryBuilder = createBuilder(context, channelId, null)
                .setContentTitle(title)
                .setContentText(group.getDescription())
                .setStyle(summaryStyle)
                .setGroupSummary(true)
                .setGroup(groupKey);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(notificationId, summaryBuilder.build());

        // The message joins the group only after its summary has been posted.
        builder.setGroup(groupKey);
    }

    private void addActions(@NonNull Context context, @Nullable List<ButtonInfo> buttons, @NonNull NotificationCompat.Builder builder)
    {
        // With no buttons, no action factory is created.
        if (buttons == null || buttons.size() == 0)
        {
            return;
        }

        // Android 12 (API 31) and later build the actions with a separate factory.
        for (@NonNull final NotificationCompat.Action action : ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                ? new LegacyNotificationActionFactory()
                : new NotificationActionFactory()).createActions(buttons, context, notificationId, channelId, message))
        {
            builder.addAction(action);
        }
    }

    private void setBigText(@Nullable CharSequence text, @NonNull NotificationCompat.Builder builder)
    {
        if (text == null)
        {
            return;
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        builder.setStyle(bigTextStyle);
    }

    @AnyThread
    void show(@NonNull final Context context, @Nullable NotificationOptions options, @NonNull NotificationCallback callback)
    {
        @NonNull final NotificationCompat.Builder builder = createBuilder(context, channelId, options)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setContentIntent(contentIntent);

        // Null options count as badges enabled, like the manifest's badge_enabled key when it is
        // absent.
        if (options != null ? options.isBadgeEnabled() : true)
        {
            setBadgeType(message.getBadgeCount(), NotificationCompat.BADGE_ICON_NONE, builder);
        }

        // The body is also set as BigTextStyle so long text can expand; a media image later
        // replaces this style.
        setBigText(message.getBody(), builder);
        // A sound named in the message overrides the sound from the options.
        setSound(context, message.getSoundName(), builder);

        @Nullable final RichMessage richMessage = message.getRichMessage();

        if (richMessage == null)
        {
            // Without rich content, the notification is built and delivered on the calling thread.
            callback.onNotification(notificationId, builder.build());
            return;
        }

        @Nullable final GroupInfo group = richMessage.getGroup();
        // The group summary and actions are added before the image check, so both delivery paths
        // include them.
        addGroupSummary(context, channelId, group, builder);
        addActions(context, richMessage.getButtons(), builder);

        @Nullable final LargeIconInfo largeIcon = richMessage.getLargeIcon();
        @Nullable final MediaInfo media = richMessage.getMedia();

        if (largeIcon == null && media == null)
        {
            callback.onNotification(notificationId, builder.build());
            return;
        }

        // Image loading blocks, so it runs on the shared executor, and the callback is then called
        // from that worker thread rather than the caller's.
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The large icon is loaded first so loadMediaImage knows whether to reuse it or
                // use the media image instead.
                @Nullable Bitmap largeBitmap = loadLargeIcon(context, largeIcon, builder);
                loadMediaImage(context, media, largeBitmap, builder);

                callback.onNotification(notificationId, builder.build());
            }
        });
    }

    /**
     * Receives the finished notification and the presenter's ID, either on the calling thread or
     * on the executor thread, depending on which path show took.
     */
    public interface NotificationCallback
    {
        void onNotification(int id, @NonNull Notification notification);
    }
}
