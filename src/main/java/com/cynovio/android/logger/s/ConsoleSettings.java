/*
 * Fetches logger settings from the remote settings API and falls back to stored or default values
 * when that fails. updateSettings first tries loadFromConsole; on success it persists this
 * instance through PreferencesSettings under the app key, on failure it copies the last saved
 * settings, or DefaultLoggerSettings when none can be read.
 */
package com.cynovio.android.logger.s;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogCategory;
import com.cynovio.android.logger.api.SettingsApi;
import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsResult;
import com.cynovio.android.util.Preconditions;

import org.json.JSONException;

public class ConsoleSettings extends BaseSettings {

    public ConsoleSettings() {
        super("Console");
    }

    @WorkerThread
    private boolean loadFromConsole(@NonNull LogCategory category, @NonNull ServerZone serverZone, @NonNull final String appKey) {
        Preconditions.checkNotUiThread(ConsoleSettings.class.getCanonicalName() + "#getSettingsFromConsole() method should be called from the worker thread");

        try {
            SettingsResult settings = SettingsApi.fetchSettings(category, serverZone, appKey);

            // Fields are assigned one by one, so an exception from a later getter leaves earlier
            // fields already overwritten; the failure path in updateSettings then replaces all of
            // them through copyFrom.
            this.apiVersion = settings.getApiVersion();
            this.normalLogEnabled = settings.isLogEnabled();
            this.sessionLogEnabled = settings.isSessionEnabled();
            this.crashLogEnabled = settings.isCrashEnabled();

            SettingsResult.LogLevelFilter logLevelFilter = settings.getLogLevelFilter();
            logLevelFilterEnabled = logLevelFilter.isEnabled();
            filterLogLevel = logLevelFilter.getLogLevel();

            SettingsResult.LogTypeFilter logTypeFilter = settings.getLogTypeFilter();
            logTypeFilterEnabled = logTypeFilter.isEnabled();
            filterLogTypes = logTypeFilter.getLogTypes();

            SettingsResult.DuplicateFilter duplicateFilter = settings.getLogDuplicateFilter();
            duplicateLogFilterEnabled = duplicateFilter.isEnabled();
            duplicateLogExpireTime = duplicateFilter.getExpiredTime();

            networkInsightsEnabled = settings.isNetworkInsightsEnabled();
            networkInsightsUrls = settings.getNetworkInsightsUrls();

            return true;
        } catch (SettingsException | JSONException e) {
            // Errors are only printed; returning false sends updateSettings to the stored or
            // default fallback.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void updateSettings(@NonNull Context context, @NonNull LogCategory logCategory, @NonNull ServerZone serverZone, @NonNull String appKey) {
        if (loadFromConsole(logCategory, serverZone, appKey)) {
            try {
                // Only freshly fetched settings are saved, so a failed fetch never overwrites the
                // last stored copy.
                PreferencesSettings.saveSettings(context, appKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LoggerSettings loggerSettings = null;
            try {
                loggerSettings = PreferencesSettings.loadSettings(context, appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Malformed stored JSON is treated like missing storage: loggerSettings stays null and
            // the defaults are used.
            copyFrom(loggerSettings != null ? loggerSettings : new DefaultLoggerSettings());
        }
    }

}
