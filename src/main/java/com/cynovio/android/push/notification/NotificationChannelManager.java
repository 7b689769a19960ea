/*
 * Creates and looks up Android notification channels, mainly the app's single default channel, on
 * Android 8.0 (API 26) and later. A lazily built singleton holds the application context, the
 * shared NotificationPreferences store and the system NotificationManager.
 * getOrCreateDefaultChannel resolves the default ID and name from preferences, generating and
 * storing them on first use. It then finds the existing channel through findChannel, or builds a
 * new one with createChannel, which registers it through registerChannel. Calls into the
 * NotificationManager are skipped with a debug log when that service is unavailable.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.notification.image.NotificationUtils;
import com.cynovio.android.util.ObjectUtils;

import java.util.UUID;

class NotificationChannelManager
{
    @NonNull
    private final Context context;

    @NonNull
    private final NotificationPreferences preferences;

    @Nullable
    private final NotificationManager notificationManager;

    /**
     * Created lazily by getInstance and kept for the life of the process; later calls ignore the
     * context they pass.
     */
    private static NotificationChannelManager instance;

    private NotificationChannelManager(@NonNull Context context)
    {
        // Keeps the application context so the singleton does not hold on to an Activity or
        // Service passed in.
        this.context = context.getApplicationContext();
        this.preferences = NotificationPreferences.getInstance(this.context);

        // May be null on a device without the notification service; registerChannel and
        // findChannel check for this before each use.
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            Logger2.logDebug("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
        }

        @NonNull final NotificationDefaults defaults = NotificationDefaults.create(this.context);

        // A channel name from manifest meta-data overwrites any stored name each time the
        // singleton is built; without one, getDefaultChannelName falls back to the app name later.
        if (defaults.getDefaultChannelName() != null)
        {
            setDefaultChannelName(defaults.getDefaultChannelName());
        }
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createChannel(@NonNull String channelId, @NonNull String channelName, @Nullable NotificationOptions options)
    {
        // Null options fall back to the built-in defaults, so a channel can be built without
        // caller options.
        if (options == null)
        {
            options = NotificationOptions.createDefault();
        }

        // Channel importance is derived from the options' notification priority, since channels
        // have no priority of their own.
        @NonNull final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationUtils.mapImportance(options.getPriority()));

        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // The channel shows badges exactly when the options ask for them.
        channel.setShowBadge(options.isBadgeEnabled());

        int lightColor = options.getLightColor();

        // Integer.MIN_VALUE marks an unset light color, because any other int can be a real color,
        // including negative ARGB values such as 0xFFFF0000.
        if (lightColor != Integer.MIN_VALUE)
        {
            channel.setLightColor(lightColor);
        }

        @Nullable long[] vibratePattern = options.getVibratePattern();

        if (vibratePattern != null)
        {
            channel.setVibrationPattern(vibratePattern);
        }

        @Nullable final Uri sound = options.getSound();

        // Without a sound URI the channel keeps the default notification sound it was constructed
        // with.
        if (sound != null)
        {
            channel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
        }

        // The channel object is returned whether or not registerChannel accepted it.
        registerChannel(channel);

        return channel;
    }

    static NotificationChannelManager getInstance(@NonNull Context context)
    {
        if (instance == null)
        {
            instance = new NotificationChannelManager(context);
        }

        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean registerChannel(@NonNull NotificationChannel channel)
    {
        if (notificationManager == null)
        {
            Logger2.logDebug("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return false;
        }

        String channelId = channel.getId();

        // Both IDs are refused. The first is only an alias that findChannel maps to the generated
        // default ID, and miscellaneous is the system's own fallback channel ID.
        if (channelId.equals("toast-default-channel") || channelId.equals("miscellaneous"))
        {
            Logger2.logDebug("NotificationChannelManager", "Can not create channel with default channel id.");
            return false;
        }

        @Nullable NotificationChannel existingChannel = findChannel(channelId);

        // createNotificationChannel is still called for an existing ID; Android then updates only
        // some fields, which is what the error log warns about.
        if (ObjectUtils.equal(channel, existingChannel))
        {
            Logger2.logError("NotificationChannelManager", "\"" + channelId + "\" channel already exists. Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
        }

        notificationManager.createNotificationChannel(channel);
        Logger2.logVerbose("NotificationChannelManager", "\"" + channelId + "\" channel has been created.");

        return true;
    }

    @NonNull
    private String getDefaultChannelName()
    {
        // The name is resolved once and stored, so a later change of app name does not rename the
        // channel unless setDefaultChannelName is called.
        @Nullable String defaultChannelName = this.preferences.getDefaultChannelName();

        if (defaultChannelName == null)
        {
            defaultChannelName = NotificationUtils.getAppName(context);
            this.preferences.setDefaultChannelName(defaultChannelName);
        }

        return defaultChannelName;
    }

    @NonNull
    String getDefaultChannelId()
    {
        @Nullable String defaultChannelId = this.preferences.getDefaultChannelId();

        // Generated once as a fixed prefix plus a random UUID and stored, so the same channel ID
        // is reused across restarts; clearing the preferences produces a new ID and so a new
        // channel.
        if (defaultChannelId == null)
        {
            defaultChannelId = "TOAST-" + UUID.randomUUID().toString();
            this.preferences.setDefaultChannelId(defaultChannelId);
        }

        return defaultChannelId;
    }

    void setDefaultChannelName(@NonNull String channelName)
    {
        this.preferences.setDefaultChannelName(channelName);
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel getOrCreateDefaultChannel()
    {
        @NonNull String channelId = getDefaultChannelId();
        @NonNull String channelName = getDefaultChannelName();
        // Stored options come from NotificationPreferences; when none were saved, the built-in
        // defaults shape a newly created channel.
        @Nullable NotificationOptions defaultOptions = this.preferences.getDefaultOptions();

        if (defaultOptions == null)
        {
            defaultOptions = NotificationOptions.createDefault();
        }

        @Nullable NotificationChannel channel = findChannel(channelId);

        // Options matter only when the channel is new; an existing channel keeps the settings it
        // was created with.
        if (channel == null)
        {
            channel = createChannel(channelId, channelName, defaultOptions);
        }
        else
        {
            // A stored name that differs from the channel's name, for example after
            // setDefaultChannelName, is set on the returned channel object.
            if (channel.getName() == null || !channelName.equals(channel.getName().toString()))
            {
                channel.setName(channelName);
            }
        }

        return channel;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel findChannel(@NonNull String channelId)
    {
        if (notificationManager == null)
        {
            Logger2.logDebug("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return null;
        }

        // The fixed alias lets callers name the default channel without knowing its generated ID.
        if (channelId.equals("toast-default-channel"))
        {
            channelId = getDefaultChannelId();
        }

        return notificationManager.getNotificationChannel(channelId);
    }
}
