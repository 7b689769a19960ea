/*
 * Stores the default channel ID, default channel name and default NotificationOptions in one
 * private SharedPreferences file, shared through a synchronized lazy singleton. Options are saved
 * as their JSON string and rebuilt on each read. Every write goes through an editor and apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationPreferences
{
    @NonNull
    private SharedPreferences preferences;

    private static NotificationPreferences instance;

    private NotificationPreferences(@NonNull Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        preferences = context.getSharedPreferences("com.pridalio.Notification.Preferences", 0);
    }

    static synchronized NotificationPreferences getInstance(@NonNull Context context)
    {
        if (instance == null)
        {
            instance = new NotificationPreferences(context);
        }

        return instance;
    }

    @Nullable
    String getDefaultChannelId()
    {
        return preferences.getString("default-channel-id", null);
    }

    void setDefaultOptions(@Nullable NotificationOptions options)
    {
        @NonNull final SharedPreferences.Editor editor = preferences.edit();

        if (options != null)
        {
            // If serializing fails, the editor is applied without changes, so the previously
            // stored options remain.
            try
            {
                editor.putString("default-options", options.toJson().toString());
            }
            catch (JSONException e)
            {
                Logger2.logInfo("NotificationPreferences", "Failed to set default notification options", e);
            }
        }
        else
        {
            // Null clears the stored options; getDefaultOptions then returns null and callers fall
            // back to built-in defaults.
            editor.remove("default-options");
        }

        editor.apply();
    }

    void setDefaultChannelId(@Nullable String channelId)
    {
        @NonNull final SharedPreferences.Editor editor = preferences.edit();
        // Passing null removes the key, since SharedPreferences treats a null string as a removal;
        // NotificationChannelManager then generates a fresh ID on its next lookup.
        editor.putString("default-channel-id", channelId);
        editor.apply();
    }

    @Nullable
    String getDefaultChannelName()
    {
        return preferences.getString("default-channel-name", null);
    }

    void setDefaultChannelName(@Nullable String channelName)
    {
        @NonNull final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("default-channel-name", channelName);
        editor.apply();
    }

    @Nullable
    NotificationOptions getDefaultOptions()
    {
        @Nullable final String json = preferences.getString("default-options", null);

        if (json == null)
        {
            return null;
        }

        try
        {
            // Malformed stored JSON is logged and treated as no stored options instead of being
            // thrown.
            return new NotificationOptions(new JSONObject(json));
        }
        catch (JSONException e)
        {
            Logger2.logInfo("NotificationPreferences", "Failed to get default notification options", e);
            return null;
        }
    }
}
