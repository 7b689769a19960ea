/*
 * Reads notification defaults from the app's manifest meta-data and turns them into
 * NotificationOptions and a default channel name. The constructor loads the application meta-data
 * bundle once. Each typed getter returns its fallback when that bundle is missing, so a failed
 * package lookup behaves like a manifest with no keys. buildDefaultOptions first asks
 * hasDefaultOptions whether any relevant key exists, then copies each value that passes its own
 * check into a NotificationOptions.Builder.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.notification.image.NotificationUtils;
import com.cynovio.android.util.StringUtils;

class NotificationDefaults
{
    private static final String TAG = "d";

    @NonNull
    private final Context context;

    @Nullable
    private Bundle metaData;

    /**
     * A NameNotFoundException leaves metaData null, which every getter treats as no keys present.
     */
    private NotificationDefaults(@NonNull Context context)
    {
        this.context = context.getApplicationContext();

        try
        {
            @Nullable final ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null)
            {
                metaData = applicationInfo.metaData;
            }
        }
        catch (PackageManager.NameNotFoundException ignore)
        {
        }
    }

    /**
     * Each call reads the package meta-data again; nothing is cached between instances.
     */
    @NonNull
    public static NotificationDefaults create(@NonNull Context context)
    {
        return new NotificationDefaults(context);
    }

    /**
     * The && terms bind tighter than ||, so the light settings count only when the on, off and
     * color keys are all present; any other listed key alone is enough.
     */
    boolean hasDefaultOptions()
    {
        if (metaData == null)
        {
            return false;
        }

        return metaData.containsKey("com.pridalio.sdk.push.notification.default_small_icon") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_background_color") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_vibrate_pattern") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_sound") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_light_on_ms") &&
                        metaData.containsKey("com.pridalio.sdk.push.notification.default_light_off_ms") &&
                        metaData.containsKey("com.pridalio.sdk.push.notification.default_light_color") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.badge_enabled") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.foreground_enabled");
    }

    @Nullable
    NotificationOptions buildDefaultOptions()
    {
        if (!hasDefaultOptions())
        {
            return null;
        }

        @NonNull final NotificationOptions.Builder builder = new NotificationOptions.Builder();

        // Integer.MIN_VALUE marks an absent priority, so any other int, including negative
        // priorities, is passed through.
        int priority = getIntValue("com.pridalio.sdk.push.notification.default_priority", Integer.MIN_VALUE);

        if (priority != Integer.MIN_VALUE)
        {
            builder.setPriority(priority);
        }

        int icon = getIntOrZero("com.pridalio.sdk.push.notification.default_small_icon");

        // Resource IDs are positive, so the 0 returned for a missing key means no icon is set.
        if (icon > 0)
        {
            builder.setSmallIcon(icon);
        }

        // Colors are checked against Integer.MIN_VALUE rather than 0 or -1, since opaque white
        // 0xFFFFFFFF reads as -1 and transparent black as 0.
        int color = getRawInt("com.pridalio.sdk.push.notification.default_background_color");

        if (color != Integer.MIN_VALUE)
        {
            builder.setColor(color);
        }

        int lightOnMs = getIntValue("com.pridalio.sdk.push.notification.default_light_on_ms", -1);
        int lightOffMs = getIntValue("com.pridalio.sdk.push.notification.default_light_off_ms", -1);

        // A light is set only when both durations are present and non-negative and a color exists.
        // For example, on 500, off 1000 and color 0xFF00FF00 give setLight(0xFF00FF00, 500, 1000),
        // while a missing off time drops the whole light setting.
        if (lightOnMs > -1 && lightOffMs > -1)
        {
            int lightColor = getRawInt("com.pridalio.sdk.push.notification.default_light_color");

            if (lightColor != Integer.MIN_VALUE)
            {
                builder.setLight(lightColor, lightOnMs, lightOffMs);
            }
        }

        @Nullable long[] pattern = getVibratePattern("com.pridalio.sdk.push.notification.default_vibrate_pattern");

        if (pattern != null)
        {
            builder.setVibratePattern(pattern);
        }

        int soundResId = getSoundResId("com.pridalio.sdk.push.notification.default_sound");

        if (soundResId > 0)
        {
            builder.setSoundResource(context, soundResId);
        }

        // Badges default to on and foreground display defaults to off when their keys are absent.
        builder.setBadgeEnabled(getBooleanValue("com.pridalio.sdk.push.notification.badge_enabled", true));
        builder.setForegroundEnabled(getBooleanValue("com.pridalio.sdk.push.notification.foreground_enabled", false));

        return builder.build();
    }

    @Nullable
    String getDefaultChannelName()
    {
        return getStringValue("com.pridalio.sdk.push.notification.default_channel_name");
    }

    private int getIntValue(@NonNull String key, int defaultValue)
    {
        if (metaData == null)
        {
            return defaultValue;
        }

        return metaData.getInt(key, defaultValue);
    }

    @Nullable
    private String getStringValue(@NonNull String key)
    {
        if (metaData == null)
        {
            return null;
        }

        return metaData.getString(key, null);
    }

    private boolean getBooleanValue(@NonNull String key, boolean defaultValue)
    {
        if (metaData == null)
        {
            return defaultValue;
        }

        // Meta-data may hold the value as an int or as a boolean, and Bundle.getInt returns the
        // default for a non-int value. So 1 reads as true and 0 as false, while a boolean true
        // falls through to getBoolean.
        int value = getIntValue(key, Integer.MIN_VALUE);

        if (value != Integer.MIN_VALUE)
        {
            return value != 0;
        }

        return metaData.getBoolean(key, defaultValue);
    }

    private int getRawInt(@NonNull String key)
    {
        if (metaData == null)
        {
            return Integer.MIN_VALUE;
        }

        return metaData.getInt(key, Integer.MIN_VALUE);
    }

    private int getIntOrZero(@NonNull String key)
    {
        if (metaData == null)
        {
            return 0;
        }

        return getIntValue(key, 0);
    }

    private int getSoundResId(@NonNull String key)
    {
        if (metaData == null)
        {
            return 0;
        }

        // The sound is given by resource name, not ID; a name such as chime is looked up among raw
        // resources, and a null or empty name yields 0, which buildDefaultOptions ignores.
        @Nullable final String resName = metaData.getString(key, null);

        if (StringUtils.isNullOrEmpty(resName))
        {
            return 0;
        }

        return NotificationUtils.getResourceId(context, resName, "raw");
    }

    @Nullable
    private long[] getVibratePattern(@NonNull String key)
    {
        if (metaData == null)
        {
            return null;
        }

        // A positive int is read as a reference to an integer-array resource. Otherwise the value
        // is taken as a comma-separated string, so 0, 250, 250 becomes {0, 250, 250}.
        int resId = getIntValue(key, 0);

        if (resId > 0)
        {
            try
            {
                int[] array = context.getResources().getIntArray(resId);
                return toLongArray(array);
            }
            catch (Resources.NotFoundException e)
            {
                // A missing array resource is logged and yields null; the string form is not tried
                // in that case.
                Logger2.logInfo(TAG, "Failed to get array by resourceId", e);
            }
        }
        else
        {
            String arrayString = getStringValue(key);

            if (!StringUtils.isNullOrEmpty(arrayString))
            {
                return parseLongArray(arrayString.split(","));
            }
        }

        return null;
    }

    @Nullable
    private long[] toLongArray(@Nullable int[] array)
    {
        // An empty array becomes null, so no empty vibrate pattern reaches the builder.
        if (array == null || array.length == 0)
        {
            return null;
        }

        @NonNull final long[] longArray = new long[array.length];

        for (int index = 0; index < array.length; index++)
        {
            longArray[index] = array[index];
        }

        return longArray;
    }

    @Nullable
    private long[] parseLongArray(@Nullable String[] array)
    {
        if (array == null || array.length == 0)
        {
            return null;
        }

        @NonNull final long[] longArray = new long[array.length];

        for (int index = 0; index < array.length; index++)
        {
            // Entries are trimmed so spaces after commas are accepted; a non-numeric entry throws
            // NumberFormatException out of buildDefaultOptions.
            String value = array[index].trim();
            longArray[index] = Long.valueOf(value);
        }

        return longArray;
    }
}
