/*
 * Persists logger settings as one JSON string per app key in a private SharedPreferences file and
 * rebuilds them from it. saveSettings reads any LoggerSettings through its getters and writes
 * JSON; loadSettings parses the stored string back into a PreferencesSettings whose private
 * constructor fills each field, using the same defaults as DefaultLoggerSettings when a key is
 * missing. updateSettings does nothing, so an instance only reflects what was stored.
 */
package com.cynovio.android.logger.s;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogCategory;
import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PreferencesSettings extends BaseSettings {

    @NonNull
    private static SharedPreferences getPreferences(@NonNull Context context) {
        // Every app key shares this one preferences file; the entry inside it is keyed by the app
        // key.
        return context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE);
    }

    @Nullable
    static LoggerSettings loadSettings(@NonNull Context context, @NonNull final String appKey) throws JSONException {
        LoggerSettings settings = null;

        // getString returns null when nothing was saved for this app key, and TextUtils.isEmpty
        // treats null and "" alike, so both yield a null result.
        String strSettings = getPreference(context, appKey);
        if (!TextUtils.isEmpty(strSettings)) {
            // Malformed JSON throws JSONException from the string constructor up to the caller.
            settings = new PreferencesSettings(strSettings);
        }

        return settings;
    }

    static void saveSettings(@NonNull Context context, @NonNull final String appKey, @NonNull LoggerSettings settings) throws JSONException {
        JSONObject json = new JSONObject();

        // putOpt skips null values, so a null apiVersion or level is simply absent and loading
        // falls back to the defaults for those keys.
        json.putOpt("apiVersion", settings.getApiVersion());
        json.putOpt("enabledNormalLog", settings.isNormalLogEnabled());
        json.putOpt("enabledSessionLog", settings.isSessionLogEnabled());
        json.putOpt("enabledCrashLog", settings.isCrashLogEnabled());
        json.putOpt("enabledLogLevelFilter", settings.isLogLevelFilterEnabled());
        json.putOpt("enabledLogTypeFilter", settings.isLogTypeFilterEnabled());
        json.putOpt("enabledDuplicateLogFilter", settings.isDuplicateLogFilterEnabled());
        json.putOpt("filterLogLevel", settings.getFilterLogLevel());
        json.putOpt("duplicateLogExpireTime", settings.getDuplicateLogExpireTime());

        // A null list writes no key at all, which loading reads back as null; an empty list writes
        // an empty array and loads as an empty list.
        List<String> filterLogTypes = settings.getFilterLogTypes();
        if (filterLogTypes != null) {
            JSONArray jsonFilterLogTypes = new JSONArray();
            for (String filterLogType : filterLogTypes) {
                jsonFilterLogTypes.put(filterLogType);
            }
            json.putOpt("filterLogTypes", jsonFilterLogTypes);
        }

        json.putOpt("enabledNetworkInsights", settings.isNetworkInsightsEnabled());

        List<String> targetUrls = settings.getNetworkInsightsUrls();
        if (targetUrls != null) {
            JSONArray jsonTargetUrls = new JSONArray();
            for (String url : targetUrls) {
                jsonTargetUrls.put(url);
            }
            json.putOpt("networkInsightsUrls", jsonTargetUrls);
        }

        putPreference(context, appKey, json.toString());
    }

    private static void putPreference(@NonNull Context context, @NonNull final String appKey, @NonNull final String strSettings) {
        SharedPreferences.Editor editor = PreferencesSettings.getPreferences(context).edit();
        editor.putString(appKey, strSettings);
        // apply commits the edit in memory at once and writes to disk in the background without
        // reporting failures.
        editor.apply();
    }

    private static String getPreference(@NonNull Context context, @NonNull final String appKey) {
        return PreferencesSettings.getPreferences(context).getString(appKey, null);
    }

    private PreferencesSettings(@NonNull final String jsonSettingsString) throws JSONException {
        this(new JSONObject(jsonSettingsString));
    }

    private PreferencesSettings(@NonNull final JSONObject jsonSettings) {
        super("Preferences");
        // Each optX default matches the value DefaultLoggerSettings assigns, so a missing key
        // behaves the same as having no stored settings for that field.
        this.apiVersion = jsonSettings.optString("apiVersion", "0.0.0");
        this.normalLogEnabled = jsonSettings.optBoolean("enabledNormalLog", true);
        this.sessionLogEnabled = jsonSettings.optBoolean("enabledSessionLog", true);
        this.crashLogEnabled = jsonSettings.optBoolean("enabledCrashLog", true);
        this.logLevelFilterEnabled = jsonSettings.optBoolean("enabledLogLevelFilter", false);
        this.logTypeFilterEnabled = jsonSettings.optBoolean("enabledLogTypeFilter", false);
        this.duplicateLogFilterEnabled = jsonSettings.optBoolean("enabledDuplicateLogFilter", false);
        // When the key is missing, the name of DEFAULT_LEVEL is parsed instead, with DEFAULT_LEVEL
        // also passed as the fallback value.
        this.filterLogLevel = LogLevel.fromStringOrDefault(jsonSettings.optString("filterLogLevel", LoggerSettings.DEFAULT_LEVEL.getName()), LoggerSettings.DEFAULT_LEVEL);
        this.duplicateLogExpireTime = jsonSettings.optLong("duplicateLogExpireTime", 2L);

        JSONArray jsonFilterLogTypes = jsonSettings.optJSONArray("filterLogTypes");
        if (jsonFilterLogTypes != null) {
            List<String> filterLogTypes = new ArrayList<>();
            for (int i = 0; i < jsonFilterLogTypes.length(); i++) {
                // optString converts each element to a string rather than failing, so every
                // position of the array yields an entry.
                filterLogTypes.add(jsonFilterLogTypes.optString(i));
            }
            this.filterLogTypes = filterLogTypes;
        }

        this.networkInsightsEnabled = jsonSettings.optBoolean("enabledNetworkInsights", false);

        JSONArray jsonNetworkInsightsUrls = jsonSettings.optJSONArray("networkInsightsUrls");
        if (jsonNetworkInsightsUrls != null) {
            List<String> networkInsightsUrls = new ArrayList<>();
            for (int i = 0; i < jsonNetworkInsightsUrls.length(); i++) {
                try {
                    // An element that getString cannot return is printed and skipped, so one bad
                    // URL shortens the list instead of aborting the load.
                    networkInsightsUrls.add(jsonNetworkInsightsUrls.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.networkInsightsUrls = networkInsightsUrls;
        }
    }

    @Override
    public void updateSettings(@NonNull Context context, @NonNull LogCategory logCategory, @NonNull ServerZone serverZone, @NonNull String appKey) {
    }

}
