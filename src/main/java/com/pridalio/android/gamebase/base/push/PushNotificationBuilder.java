/*
 * Builds a push notification from public fields that the caller fills before calling build().
 * build() first has buildRemoteViews create a fresh NotificationCompat.Builder and fill a custom
 * RemoteViews layout with icons, colors, texts and time. The builder is kept in a static field
 * that all instances share. applySound then sets the sound on devices before Oreo, and
 * createChannel sets it on Oreo and later. buildNotification adds priority and the tap intent.
 * When bigPictureUrl names a downloadable image or a drawable that resolves, it returns a
 * BigPictureStyle notification, and otherwise a plain one; build() then installs the custom layout
 * as the content view.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fill the public fields, then call build(). It produces a notification with a custom RemoteViews
 * layout, an optional big picture and a sound.
 */
public class PushNotificationBuilder {
    /**
     * Used for resource lookups, system services and the PendingIntent; set once in the
     * constructor.
     */
    public Context context;

    // Element of notification
    public String appName;
    /**
     * When non-null, takes the first text line of the layout and moves message down to the second
     * line.
     */
    public String subtitle;
    /**
     * Starts as an empty string, so the text line shows unless a caller sets it to null.
     */
    public String message;

    /**
     * Keeps the Intent passed to setIntents so callers can read it back through
     * getNotificationIntent.
     */
    private Intent notificationIntent;
    /**
     * Fired when the notification is tapped, and also used as the full-screen intent for high
     * priority.
     */
    public PendingIntent pendingIntent;

    /**
     * Hex color strings for Color.parseColor; buildRemoteViews adds a missing leading '#' and
     * writes the prefixed value back to the field.
     */
    public String titleColor = null;
    public String textColor = null;

    /**
     * Either an http(s) URL to download or the name of a drawable resource.
     */
    public String largeIconUrl = null;
    public String infoText = null;
    public String rightIconUrl = null;
    /**
     * Read like largeIconUrl: a URL is downloaded, and any other non-null value is looked up as a
     * drawable name.
     */
    public String bigPictureUrl = null;
    public String backgroundColor = null;

    /**
     * "default" in any case selects the system notification sound; any other value is looked up as
     * a raw resource name, falling back to the default when none matches.
     */
    public String soundName = DEFAULT_SOUND;
    /**
     * Only "high", ignoring case, has an effect: it raises the priority and attaches a full-screen
     * intent.
     */
    public String priority = null;

    /**
     * Overwritten with the current wall-clock time on every buildRemoteViews call, then shown as a
     * clock time or as the chronometer base.
     */
    public long whenTime;
    public boolean showTime = true;
    /**
     * When true, the time slot shows a running chronometer instead of a fixed time; it has no
     * effect when showTime is false.
     */
    public boolean useChronometer = false;

    /**
     * Records where the left icon of the last buildRemoteViews came from; buildNotification reads
     * it to decide whether largeIcon must be decoded from largeIconResId.
     */
    private ImageSource imageSource = ImageSource.USE_DEFAULT;

    // Set Icon
    private Bitmap largeIcon = null;
    /**
     * The application icon, the fallback for both the left icon and the status-bar small icon.
     */
    private int smallIconResId;
    /**
     * Set by buildRemoteViews to the drawable shown as the left icon, either a named drawable or
     * smallIconResId, so buildNotification can decode it for the big-picture style.
     */
    private int largeIconResId = 0;

    private static final String TAG = "PushBuilder";
    /**
     * Shared instance for getInstance, created on first use with the context passed at that time.
     */
    private static PushNotificationBuilder instance = null;

    public RemoteViews remoteViews;
    /**
     * Static, so every instance shares one builder; buildRemoteViews replaces it, and the methods
     * that write to it need that call to have run first.
     */
    public static NotificationCompat.Builder builder;

    /**
     * Serves both as the channel id and as the channel the builder posts to.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_FOREGROUND = "foreground";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_BODY = "body";
    public static final String KEY_SOUND = "sound";
    public static final String DEFAULT_SOUND = "default";

    public enum ImageSource {
        NONE,
        USE_LOCAL,
        DOWNLOAD_SUCCESS,
        USE_DEFAULT
    }

    /**
     * The default tap action opens the app's launch activity, and the small icon defaults to the
     * application icon.
     */
    public PushNotificationBuilder(Context context) {
        this.context = context;
        appName = PushUtil.getAppName(context);
        message = "";
        setIntents(null, new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
        smallIconResId = context.getApplicationInfo().icon;
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static PushNotificationBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationBuilder(context);
        }
        return instance;
    }

    /**
     * Looks for the scheme anywhere in the string, not only at the start; null or empty gives
     * false, and a value such as "icon_name" gives false so callers treat it as a drawable name.
     */
    public static boolean isDownloadableUrl(@NonNull final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.contains("http://") || url.contains("https://");
    }

    /**
     * buildRemoteViews must run first because it creates the builder that applySound and
     * createChannel write to.
     */
    private Notification buildNotification() {
        buildRemoteViews();
        applySound(context);
        createChannel(context);

        builder.setWhen(System.currentTimeMillis());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        if ((priority != null) && (priority.equalsIgnoreCase("high"))) {
            Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            // The tap intent doubles as the full-screen intent, marked high priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setFullScreenIntent(pendingIntent, true);
            }
        }

        builder.setContentIntent(pendingIntent);

        Logger.v(TAG, "isDownloadableURL(" + bigPictureUrl + ")");

        // A URL is downloaded, and any other non-null value is treated as a drawable name; if
        // neither yields a bitmap, the plain notification at the end is built.
        if (isDownloadableUrl(bigPictureUrl)) {
            Logger.v(TAG, "isDownloadableURL(" + bigPictureUrl + ") == true");
            try {
                // Download image for BigPicture
                Bitmap bigPicture = downloadBitmap(bigPictureUrl);

                if (bigPicture != null) {
                    // When the left icon was not downloaded in this build, largeIcon is decoded
                    // from largeIconResId, which buildRemoteViews set to the drawable it showed.
                    if(imageSource != ImageSource.DOWNLOAD_SUCCESS) {
                        // Set Icon
                        largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
                    }
                    return buildBigPictureNotification(appName, message, bigPicture, largeIcon, builder);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception occur when downloading image file for push notification." +
                        "(" + bigPictureUrl + ")");
            }
        } else if (bigPictureUrl != null){
            Logger.v(TAG, "mBig_picture_url(" + bigPictureUrl + ") != null");
            // Find resource image
            int imageId = Utility.getResourceId(context, bigPictureUrl, "drawable");

            if (Utility.isValidId(imageId)) {
                Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), imageId);

                // Set Icon
                if(imageSource != ImageSource.DOWNLOAD_SUCCESS) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
                }

                return buildBigPictureNotification(appName, message, bigPicture, largeIcon, builder);
            }
        }

        Logger.v(TAG, "mBuilder.build()");

        return builder.build();
    }

    /**
     * Clears only the styling fields. message, subtitle, soundName and the time flags keep their
     * values across builds.
     */
    public void reset() {
        titleColor        = null;
        textColor         = null;
        largeIconUrl      = null;
        infoText          = null;
        rightIconUrl      = null;
        bigPictureUrl     = null;
        backgroundColor   = null;
        priority          = null;
    }

    public Intent getNotificationIntent() {
        return notificationIntent;
    }

    public void applyDefaultAlerts() {
        // Vibration values are milliseconds alternating wait and vibrate, so {0, 100, 200, 200}
        // means no delay, vibrate 100, pause 200, vibrate 200; the light blinks 300 ms on and 1000
        // ms off, and autoCancel removes the notification when tapped.
        builder.setVibrate(new long[] {0, 100, 200, 200});
        builder.setLights(0xFF00FF00, 300, 1000);
        builder.setAutoCancel(true);
    }

    /*
     * Android Oreo(API26) 부터 채널 설정이 없으면 푸시 노를 표시안함
    **/
    private void createChannel(final Context context) {
        // Earlier versions have no channels; their sound comes from applySound instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String app_name = PushUtil.getAppName(context);
        String description = "Notification channel of " + app_name;

        // The channel repeats the builder's vibration pattern and light settings for devices that
        // take them from the channel.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, app_name, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(description);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[] { 0, 100, 200, 200 });
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(0xFF00FF00);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build();

        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            // default 일 때
            builder.setDefaults(Notification.DEFAULT_SOUND);
            notificationChannel.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"), audioAttributes);
        } else {
            // A zero id is treated as no raw resource with that name; a found id is referenced by
            // number in an android.resource URI.
            int fileNum = Utility.getResourceId(context, soundName, "raw");
            if (fileNum == 0) {
                // 동일이름의 파일이 없을때
                Logger.d(TAG, "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                notificationChannel.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"), audioAttributes);
            } else {
                // 동일이름의 파일이 있을때
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum), audioAttributes);
            }
        }

        // Once a channel exists, the app can no longer change its sound, vibration or importance,
        // so a different soundName in later builds does not change the sound on these devices.
        boolean isExistChannel = false;

        final List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
        for (NotificationChannel channel : notificationChannelList) {
            if (channel.getId().equals(notificationChannel.getId())) {
                isExistChannel = true;
                break;
            }
        }

        // 채널이 없을 경우에만 채널 생성
        if (!isExistChannel) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Wrapping builder in BigPictureStyle attaches the style to it; the expanded view shows the
     * picture with contentTitle as its title and the message as its summary, and largIcon replaces
     * the large icon there.
     */
    public static Notification buildBigPictureNotification(String contentTitle, String bigPictureMessage, Bitmap bigPicture, Bitmap largIcon, NotificationCompat.Builder builder) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
        bigPictureStyle.setBigContentTitle(contentTitle);

        bigPictureStyle.bigPicture(bigPicture);
        bigPictureStyle.bigLargeIcon(largIcon);

        bigPictureStyle.setSummaryText(bigPictureMessage);
        return bigPictureStyle.build();
    }

    /**
     * Connect and read each time out after 3000 ms; returns null when an IOException occurs or the
     * body cannot be decoded, while other exceptions reach the caller.
     */
    public static Bitmap downloadBitmap(@NonNull final String url) {
        Logger.d(TAG, "Download bitmap from URL : " + url);

        Bitmap bitmap = null;

        HttpURLConnection connection = null;

        try {
            URL imageURL = new URL(url);
            // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
            // records the request.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageURL.openConnection());

            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();

            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch(IOException e) {
            Logger.w(TAG, "Failed to download url image : " + e.getMessage());
        } finally {
            // Disconnects in every case once a connection was opened, whether decoding succeeded
            // or not.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Creates a new builder and layout on every call, so only fields this class keeps, such as
     * largeIcon and largeIconResId, carry over from an earlier build.
     */
    public void buildRemoteViews() {
        builder = new NotificationCompat.Builder(context, CHANNEL_ID).setDefaults(Notification.DEFAULT_LIGHTS);

        applyDefaultAlerts();

        // Set layout
        remoteViews = new RemoteViews(context.getPackageName(), Utility.getResourceId(context, "push_remote_view_layout", "layout"));

        // set large view background color
        if(backgroundColor != null){
            try {
                // For example "ff8800" becomes "#ff8800", and the prefixed value is written back
                // so a second build adds no further '#'; parse failures are swallowed, leaving the
                // layout's own background.
                if (!backgroundColor.startsWith("#")) {
                    backgroundColor = "#" + backgroundColor;
                }
                int finalColor = Color.parseColor(backgroundColor);
                remoteViews.setInt(Utility.getResourceId(context, "notification.icon", "id"), "setBackgroundColor", finalColor);
                remoteViews.setInt(Utility.getResourceId(context, "notification.remoteview.background", "id"), "setBackgroundColor", finalColor);
            } catch (Exception e) {}
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setInt(Utility.getResourceId(context, "notification.background", "id"), "setBackgroundColor", ContextCompat.getColor(context, android.R.color.background_light));
        }

        // Set Left Icon
        imageSource = ImageSource.USE_DEFAULT;
        int largeIconViewId = Utility.getResourceId(context, "notification.icon", "id");
        if (isDownloadableUrl(largeIconUrl)) {
            // Download image
            largeIcon = downloadBitmap(largeIconUrl);
            if(largeIcon != null) {
                remoteViews.setImageViewBitmap(largeIconViewId, largeIcon);
                imageSource = ImageSource.DOWNLOAD_SUCCESS;
            }
        } else {
            if (largeIconUrl != null) {
                // Find Resource Image
                largeIconResId = Utility.getResourceId(context, largeIconUrl, "drawable");
                if (Utility.isValidId(largeIconResId)) {
                    remoteViews.setImageViewResource(largeIconViewId, largeIconResId);
                    imageSource = ImageSource.USE_LOCAL;
                }
            }
        }
        // Use Default Resource Image
        if(imageSource == ImageSource.USE_DEFAULT) {
            // The assignment also stores the app icon in largeIconResId for the big-picture case
            // in buildNotification.
            remoteViews.setImageViewResource(largeIconViewId, largeIconResId = smallIconResId);
        }

        // Set SmallIcon (Right-Icon)
        ImageSource largeRightIcon = ImageSource.NONE;
        int largeRightIconViewId = Utility.getResourceId(context, "notification.right_icon", "id");
        // No download happens for this slot; only a valid drawable name shows the right icon, and
        // that drawable also becomes the status-bar small icon.
        if (!isDownloadableUrl(rightIconUrl) && rightIconUrl != null) {
            int rightIconResId = Utility.getResourceId(context, rightIconUrl, "drawable");
            if (Utility.isValidId(rightIconResId)) {
                remoteViews.setImageViewResource(largeRightIconViewId, rightIconResId);
                remoteViews.setViewVisibility(largeRightIconViewId, View.VISIBLE);

                builder.setSmallIcon(rightIconResId);
                largeRightIcon = ImageSource.USE_LOCAL;
            }
        }
        if (largeRightIcon == ImageSource.NONE) {
            builder.setSmallIcon(smallIconResId);
            remoteViews.setViewVisibility(largeRightIconViewId, View.GONE);
        }

        // Set Title
        if (appName != null) {
            builder.setContentTitle(appName);
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.title", "id"), appName);
        }

        // Unlike backgroundColor, an unparsable title or text color is not caught, so the
        // IllegalArgumentException from Color.parseColor propagates out of build().
        if(titleColor != null) {
            if (!titleColor.startsWith("#")) {
                titleColor = "#" + titleColor;
            }
            remoteViews.setTextColor(Utility.getResourceId(context, "notification.title", "id"), Color.parseColor(titleColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setTextColor(Utility.getResourceId(context, "notification.title", "id"), Color.BLACK);
        }

        boolean bShowTextLine = false;

        // Set Message
        if (message != null) {
            builder.setContentText(message);
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.text", "id"), message);
            bShowTextLine = true;
            // The 48-byte threshold only triggers a debug log; the message is not shortened.
            if(PushUtil.getUtf8ByteLength(message) >= 48) {
                Logger.d(TAG, "mMessage length :: " + PushUtil.getUtf8ByteLength(message));
            }
        }

        if(textColor != null) {
            if (!textColor.startsWith("#")) {
                textColor = "#" + textColor;
            }
            int convertedTextColor = Color.parseColor(textColor);
            remoteViews.setTextColor(Utility.getResourceId(context, "notification.text", "id"), convertedTextColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setTextColor(Utility.getResourceId(context, "notification.text", "id"), Color.BLACK);
        }

        // Set InfoText
        if (infoText != null) {
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.info", "id"), infoText);
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.info", "id"), View.VISIBLE);
            bShowTextLine = true;
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.info", "id"), View.GONE);
        }

        // Set Subtitle
        if (subtitle != null) {
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.text", "id"), subtitle);
            if (message != null) {
                remoteViews.setTextViewText(Utility.getResourceId(context, "notification.text2", "id"), message);
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.text2", "id"), View.VISIBLE);
                if(textColor != null) {
                    // textColor already carries its '#' from the step above.
                    remoteViews.setTextColor(Utility.getResourceId(context, "notification.text2", "id"), Color.parseColor(textColor));
                }
            }else {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.text2", "id"), View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.text2", "id"), View.GONE);
        }

        // Set Time
        whenTime = System.currentTimeMillis();
        if(whenTime != 0 && showTime) {
            if(useChronometer) {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.chronometer", "id"), View.VISIBLE);
                // 수신 메시지 time 보정
                remoteViews.setLong(Utility.getResourceId(context, "notification.chronometer", "id"), "setBase", whenTime + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                remoteViews.setBoolean(Utility.getResourceId(context, "notification.chronometer", "id"), "setStarted", true);
            } else {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.time", "id"), View.VISIBLE);
                remoteViews.setLong(Utility.getResourceId(context, "notification.time", "id"), "setTime", whenTime);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.time", "id"), View.GONE);
        }

        // Set Line3 visibility.
        remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.line3", "id"), bShowTextLine ? View.VISIBLE : View.GONE);
    }

    public Notification build() {
        Notification ret = buildNotification();

        // The custom layout replaces the collapsed view the builder produced, including for
        // big-picture notifications.
        ret.contentView = remoteViews;
        return ret;
    }

    @SuppressWarnings("deprecation")
    private void applySound(final Context context) {
        // From Oreo on, the sound comes from the channel set up in createChannel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            // default
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            int fileNum = Utility.getResourceId(context, soundName, "raw");
            if(fileNum == 0) {
                Logger.d(TAG, "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum));
            }
        }
    }

    /**
     * With a null pendingIntent, one is created that launches notificationIntent with request code
     * 0 and FLAG_UPDATE_CURRENT, so a later call with an equal Intent updates the existing
     * PendingIntent's extras; above R, FLAG_IMMUTABLE is added because the platform requires a
     * mutability flag there.
     */
    public void setIntents(@Nullable final PendingIntent pendingIntent, @NonNull final Intent notificationIntent) {
        if (pendingIntent != null) {
            this.pendingIntent = pendingIntent;
        } else {
            int flags;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            this.pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, flags);
        }

        this.notificationIntent = notificationIntent;
    }
}
