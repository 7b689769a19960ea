package com.cynovio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.util.Arrays;

import com.cynovio.android.util.ObjectUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents notification options.
 *
 */
public class NotificationOptions {

    /**
     * Integer.MIN_VALUE marks an unset int option. Priority is the exception: the Builder defaults
     * it to 1, while the JSON constructor uses MIN_VALUE when the key is absent. So JSON without
     * "priority" does not equal createDefault().
     */
    private final int priority;
    @DrawableRes
    private final int smallIcon;
    @ColorInt
    private final int color;
    @ColorInt
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    @Nullable
    private final long[] vibratePattern;
    @Nullable
    private final Uri sound;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;

    /**
     * The vibration array is shared with the builder, not copied. Later changes to the array
     * passed to setVibratePattern show up here and in getVibratePattern.
     */
    public NotificationOptions(Builder builder) {
        this.priority = builder.priority;
        this.smallIcon = builder.smallIcon;
        this.color = builder.color;
        this.lightColor = builder.lightColor;
        this.lightOnMs = builder.lightOnMs;
        this.lightOffMs = builder.lightOffMs;
        this.vibratePattern = builder.vibratePattern;
        this.sound = builder.sound;
        this.foregroundEnabled = builder.foregroundEnabled;
        this.badgeEnabled = builder.badgeEnabled;
    }

    /**
     * Only vibratePattern can throw: getLong fails on an entry that is neither a number nor a
     * numeric string. Every other key falls back to a default.
     */
    public NotificationOptions(@NonNull JSONObject json) throws JSONException {
        this.priority = json.optInt("priority", Integer.MIN_VALUE);
        this.smallIcon = json.optInt("smallIcon", Integer.MIN_VALUE);
        this.color = json.optInt("color", Integer.MIN_VALUE);
        this.lightColor = json.optInt("lightColor", Integer.MIN_VALUE);
        this.lightOnMs = json.optInt("lightOnMs", Integer.MIN_VALUE);
        this.lightOffMs = json.optInt("lightOffMs", Integer.MIN_VALUE);
        // These two defaults match the Builder's, so a missing key means the same as an untouched
        // builder.
        this.foregroundEnabled = json.optBoolean("foregroundEnabled", false);
        this.badgeEnabled = json.optBoolean("badgeEnabled", true);

        JSONArray jsonArray = json.optJSONArray("vibratePattern");
        if (jsonArray != null) {
            long[] vibratePattern = new long[jsonArray.length()];
            for (int i = 0; i < vibratePattern.length; i++) {
                vibratePattern[i] = jsonArray.getLong(i);
            }
            this.vibratePattern = vibratePattern;
        } else {
            this.vibratePattern = null;
        }
        // With null as the fallback, a missing key leaves sound null rather than an empty Uri.
        String sound = json.optString("sound", null);
        this.sound = (sound != null) ? Uri.parse(sound) : null;
    }

    /**
     * <p>
     * Returns the default notification settings
     * </p>
     *
     * @return default notification settings
     */
    @NonNull
    public static NotificationOptions createDefault() {
        return new Builder().build();
    }

    /**
     * <p>
     * Convert {@link NotificationOptions} to {@link Builder}
     * </p>
     *
     * @return {@link Builder}
     */
    @NonNull
    public Builder toBuilder() {
        // Copies every field, so toBuilder().build() equals this object. setLight takes all three
        // light values at once. The vibration array is passed on by reference.
        Builder builder = new Builder();
        builder.setPriority(getPriority());
        builder.setColor(getColor());
        builder.setSmallIcon(getSmallIcon());
        builder.setSound(getSound());
        builder.setVibratePattern(getVibratePattern());
        builder.setLight(getLightColor(), getLightOnMs(), getLightOffMs());
        builder.setBadgeEnabled(isBadgeEnabled());
        builder.setForegroundEnabled(isForegroundEnabled());
        return builder;
    }

    /**
     * Returns the color of the notification icon in {@link Color} format.
     *
     * @return {@link Color} format background color
     */
    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * Returns the LED color of the notification.
     *
     * @return {@link Color} format LED color
     */
    @ColorInt
    public int getLightColor() {
        return lightColor;
    }

    /**
     * Returns the time to turn off the LED.
     *
     * @return the time to turn off the LED in milliseconds
     */
    public int getLightOffMs() {
        return lightOffMs;
    }

    /**
     * Returns the time to turn on the LED.
     *
     * @return the time to turn LED on in milliseconds
     */
    public int getLightOnMs() {
        return lightOnMs;
    }

    /**
     * <p>
     * Compares whether two objects are equal.
     * </p>
     *
     * @param o another configuration object
     *
     * @return equal or not
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationOptions)) {
            return false;
        }

        NotificationOptions other = (NotificationOptions) o;
        // equals covers all ten fields. Changing fields here also requires changing hashCode,
        // toJson and the JSON constructor.
        if (priority != other.priority ||
                smallIcon != other.smallIcon ||
                color != other.color ||
                lightColor != other.lightColor ||
                lightOnMs != other.lightOnMs ||
                lightOffMs != other.lightOffMs) {
            return false;
        }
        // A null pattern equals only another null pattern. Non-null patterns are compared element
        // by element, not by reference.
        if (vibratePattern == null) {
            if (other.vibratePattern != null) {
                return false;
            }
        } else if (!Arrays.equals(vibratePattern, other.vibratePattern)) {
            return false;
        }
        if (!ObjectUtils.equal(sound, other.sound)) {
            return false;
        }
        return foregroundEnabled == other.foregroundEnabled &&
                badgeEnabled == other.badgeEnabled;
    }

    /**
     * Returns the notification priority. The higher the number, the taller it appears in the list.
     *
     * @return priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the Small Icon of the notification.
     *
     * @return resource ID of the small icon
     */
    @DrawableRes
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * Returns the notification sound {@link Uri} of the notification. The sound file must exist in the
     * {@link android.provider.MediaStore} database. The system does not play a sound when the {@link Uri} is null.
     *
     * @return notification sound {@link Uri}
     */
    @Nullable
    public Uri getSound() {
        return sound;
    }

    /**
     * <p>
     * Returns a hash code of a object that represents.
     * </p>
     *
     * @return a hash code of a object that represents
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal options hash equally. foregroundEnabled is
        // added in the sound step rather than given its own multiply, which still keeps hashes
        // consistent with equals.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0) + (foregroundEnabled ? 1 : 0);
        result = 31 * result + (badgeEnabled ? 1 : 0);
        return 31 * result;
    }

    /**
     * Returns the notification vibration pattern. The vibration pattern is an array of vibration and pause
     * times in milliseconds, such as on, off, and wait. When {@code null}, the system does not vibrate.
     *
     * @return vibration pattern, or null.
     */
    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    /**
     * Returns whether ToastPush is to be cleared when the app icon badge is cleared.
     *
     * @return to clear the badge
     */
    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * Whether use the foreground service to show the notification.
     *
     * @return ture if use the foreground service
     */
    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    /**
     * <p>
     * Converts the object to JSON form.
     * </p>
     *
     * @return JSON representation of the notification options
     *
     * @throws JSONException exception when converting to JSON
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // Unset values are written as MIN_VALUE, so the JSON constructor restores them exactly.
        // new NotificationOptions(o.toJson()) equals o.
        JSONObject result = new JSONObject().put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled);
        if (vibratePattern != null) {
            // Arrays.toString turns {100, 200} into "[100, 200]", which JSONArray parses back as
            // two numbers.
            result.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }
        // A null sound is omitted, and the JSON constructor reads the absent key back as null.
        if (sound != null) {
            result.putOpt("sound", sound.toString());
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ToastNotificationOptions{"
                + "priority=" + priority
                + ", smallIcon=" + smallIcon
                + ", color=" + color
                + ", lightColor=" + lightColor
                + ", lightOnMs=" + lightOnMs
                + ", lightOffMs=" + lightOffMs
                + ", vibratePattern=" + Arrays.toString(vibratePattern)
                + ", sound=" + sound
                + ", foregroundEnabled=" + foregroundEnabled
                + ", badgeEnabled=" + badgeEnabled
                + '}';
    }

    /**
     * Notification options builder.
     */
    public static class Builder {

        /**
         * Defaults: priority 1, MIN_VALUE for the icon, colors and light times, no vibration, no
         * sound, foreground off, badge on.
         */
        private int priority = 1;
        @DrawableRes
        private int smallIcon = Integer.MIN_VALUE;
        @ColorInt
        private int color = Integer.MIN_VALUE;
        @ColorInt
        private int lightColor = Integer.MIN_VALUE;
        private int lightOnMs = Integer.MIN_VALUE;
        private int lightOffMs = Integer.MIN_VALUE;
        @Nullable
        private long[] vibratePattern;
        @Nullable
        private Uri sound;
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;

        /**
         * Set whether use the foreground service to show the notification.
         *
         * @param foregroundEnabled true if use the foreground service
         *
         * @return {@link Builder}
         */
        public Builder setForegroundEnabled(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        /**
         * Set whether the push notification clears the badge when clearing all notifications.
         *
         * @param badgeEnabled if true, clear the badge when clearing all notifications
         *
         * @return {@link Builder}
         */
        public Builder setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        /**
         * Set the color of the notification icon.
         *
         * @param color background color in {@link Color} format
         *
         * @return {@link Builder}
         */
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * Set the LED color of the notification.
         *
         * @param color background color in {@link Color} format
         * @param onMs LED on time (in millisecond)
         * @param offMs LED off time (in millisecond)
         *
         * @return {@link Builder}
         */
        public Builder setLight(@ColorInt int color, int onMs, int offMs) {
            this.lightColor = color;
            this.lightOnMs = onMs;
            this.lightOffMs = offMs;
            return this;
        }

        /**
         * Set the priority of the notification.
         *
         * @param priority notification priority. The value range is from
         *      {@link NotificationCompat#PRIORITY_MIN} to {@link NotificationCompat#PRIORITY_MAX}.
         *
         * @return {@link Builder}
         */
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Set the Small Icon of the notification. A small icon is displayed in the notification icon.
         * It is similar to the large icon but is distinguished by the color. It mustically represent
         * the app and be recognized by the user.
         *
         * @param smallIcon resource ID of a small icon.
         *
         * @return {@link Builder}
         */
        public Builder setSmallIcon(@DrawableRes int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /**
         * Sets the notification sound. The sound file must exist in {@code res/raw}.
         *
         * @param context {@link Context}
         * @param resourceId resource ID of the sound in {@code res/raw}
         *
         * @return {@link Builder}
         */
        public Builder setSoundResource(@NonNull Context context, @RawRes int resourceId) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(resourceId))
                    .build();
            // Overwrites any earlier setSound call, and setSound overwrites this one: the last
            // call wins.
            setSound(uri);
            return this;
        }

        /**
         * Set the notification sound {@link Uri}. The sound file must exist in {@link android.provider.MediaStore}.
         * Specifying null lets the system ignore it.
         *
         * @param sound notification sound {@link Uri}
         *
         * @return {@link Builder}
         */
        public Builder setSound(@Nullable Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * Set the notification vibration pattern. The vibration pattern is an array of vibration
         * and pause times in milliseconds, such as on, off, and wait. Specifying null lets the
         * system ignore the vibration.
         *
         * @param vibratePattern vibrate pattern
         *
         * @return {@link Builder}
         */
        public Builder setVibratePattern(@Nullable long[] vibratePattern) {
            // The array is kept by reference and not copied.
            this.vibratePattern = vibratePattern;
            return this;
        }

        /**
         * Creates a {@link NotificationOptions}.
         *
         * @return {@link NotificationOptions}
         */
        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
