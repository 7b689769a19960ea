/*
 * Built-in fallback settings: all three log kinds enabled, every filter and network insights
 * disabled, and no type or URL lists; updateSettings does nothing, so these values never change
 * after construction.
 */
package com.cynovio.android.logger.s;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogCategory;

/**
 * 기본 설정 구현체
 */
public class DefaultLoggerSettings extends BaseSettings {

    /**
     * 기본 설정 객체 생성자
     */
    public DefaultLoggerSettings() {
        super("Default");
        this.apiVersion = "0.0.0";
        this.normalLogEnabled = true;
        this.sessionLogEnabled = true;
        this.crashLogEnabled = true;
        this.logLevelFilterEnabled = false;
        this.logTypeFilterEnabled = false;
        this.duplicateLogFilterEnabled = false;
        this.filterLogLevel = LoggerSettings.DEFAULT_LEVEL;
        // DEFAULT_TYPES and DEFAULT_URLS are null, so both list getters return null here.
        this.filterLogTypes = LoggerSettings.DEFAULT_TYPES;
        // Same fallback value PreferencesSettings uses when the stored JSON lacks this key.
        this.duplicateLogExpireTime = 2L;
        this.networkInsightsEnabled = false;
        this.networkInsightsUrls = LoggerSettings.DEFAULT_URLS;
    }

    @Override
    public void updateSettings(@NonNull Context context, @NonNull LogCategory logCategory, @NonNull ServerZone serverZone, @NonNull String appKey) {
    }

}
