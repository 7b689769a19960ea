/*
 * Holds every logger setting as a plain field and serves it through the LoggerSettings getters.
 * Subclasses fill the package-private fields directly from their own sources, and copyFrom
 * overwrites all of them, name included, from another LoggerSettings so one instance can take on a
 * fallback's values. toString renders the full set as a multi-line block for logging.
 */
package com.cynovio.android.logger.s;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogLevel;

import java.util.List;

abstract class BaseSettings implements LoggerSettings {

    /**
     * Private and set only by the constructor and copyFrom, so after copyFrom the instance reports
     * the source's name rather than its own.
     */
    private String name;
    /**
     * Package-private so subclasses assign parsed or fetched values without setters; fields a
     * subclass never assigns keep the Java defaults of false, 0 and null.
     */
    String apiVersion;
    boolean normalLogEnabled;
    boolean sessionLogEnabled;
    boolean crashLogEnabled;
    boolean logLevelFilterEnabled;
    boolean logTypeFilterEnabled;
    boolean duplicateLogFilterEnabled;
    /**
     * BaseSettings applies no default of its own, so this stays null unless a subclass or copyFrom
     * assigns it.
     */
    LogLevel filterLogLevel;
    /**
     * Null means no type list was configured; DefaultLoggerSettings and PreferencesSettings both
     * leave it null when none is given.
     */
    List<String> filterLogTypes;
    long duplicateLogExpireTime;
    boolean networkInsightsEnabled;
    List<String> networkInsightsUrls;

    BaseSettings(@NonNull String name) {
        // apiVersion starts null; only subclasses that assign it report a version.
        this.apiVersion = null;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isNormalLogEnabled() {
        return normalLogEnabled;
    }

    @Override
    public boolean isSessionLogEnabled() {
        return sessionLogEnabled;
    }

    @Override
    public boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    @Override
    public boolean isLogLevelFilterEnabled() {
        return logLevelFilterEnabled;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public boolean isLogTypeFilterEnabled() {
        return logTypeFilterEnabled;
    }

    @Override
    public List<String> getFilterLogTypes() {
        return filterLogTypes;
    }

    @Override
    public boolean isDuplicateLogFilterEnabled() {
        return duplicateLogFilterEnabled;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isNetworkInsightsEnabled() {
        return networkInsightsEnabled;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    /**
     * Copies field by field through the public getters, so any LoggerSettings implementation can
     * serve as the source; list fields take the references the getters return without copying the
     * elements.
     */
    void copyFrom(@NonNull LoggerSettings settings) {
        this.name = settings.getName();
        this.apiVersion = settings.getApiVersion();
        this.normalLogEnabled = settings.isNormalLogEnabled();
        this.sessionLogEnabled = settings.isSessionLogEnabled();
        this.crashLogEnabled = settings.isCrashLogEnabled();
        this.logLevelFilterEnabled = settings.isLogLevelFilterEnabled();
        this.logTypeFilterEnabled = settings.isLogTypeFilterEnabled();
        this.duplicateLogFilterEnabled = settings.isDuplicateLogFilterEnabled();
        this.filterLogLevel = settings.getFilterLogLevel();
        this.filterLogTypes = settings.getFilterLogTypes();
        this.duplicateLogExpireTime = settings.getDuplicateLogExpireTime();
        this.networkInsightsEnabled = settings.isNetworkInsightsEnabled();
        this.networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    @Override
    public String toString() {
        // Values are joined with plain string concatenation, so null fields print as "null".
        return "========================= Logger Settings =========================" + '\n' +
                "Name: " + name + '\n' +
                "-------------------------------------------------------------------" + '\n' +
                "ApiVersion: " + apiVersion + '\n' +
                "-------------------------------------------------------------------" + '\n' +
                "Enabled Normal Log: " + normalLogEnabled + '\n' +
                "Enabled Session Log: " + sessionLogEnabled + '\n' +
                "Enabled Crash Log: " + crashLogEnabled + '\n' +
                "-------------------------------------------------------------------" + '\n' +
                "Enabled Log Level Filter: " + logLevelFilterEnabled + '\n' +
                "Filter Log Level: " + filterLogLevel + '\n' +
                "-------------------------------------------------------------------" + '\n' +
                "Enabled Log Type Filter: " + logTypeFilterEnabled + '\n' +
                "Filter Log Types: " + filterLogTypes + '\n' +
                "-------------------------------------------------------------------" + '\n' +
                "Enabled Duplicate Log Filter: " + duplicateLogFilterEnabled + '\n' +
                "Duplicated Log Expired Time: " + duplicateLogExpireTime + '\n' +
                "-------------------------------------------------------------------" + '\n' +
                "Enabled Network Insights: " + networkInsightsEnabled + '\n' +
                "NetworkInsights Urls: " + networkInsightsUrls + '\n' +
                "===================================================================" + '\n';
    }
}
