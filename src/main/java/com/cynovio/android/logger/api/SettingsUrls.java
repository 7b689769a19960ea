/*
 * Builds the settings endpoint URL by picking a host for the server zone and appending the
 * category value and app key. A non-null system property overrides the zone. Otherwise ALPHA and
 * BETA each get their own host, and every other zone uses the default host.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogCategory;

/**
 * 설정정보 URL 클래스
 *
 */
public class SettingsUrls {
    /**
     * 설정정보 URL 을 반환한다.
     *
     * @param category LogCategory
     * @param serverZone ServerZone
     * @param appKey AppKey
     *
     * @return 설정정보 URL
     *
     * @throws MalformedURLException Malformed URL
     */
    @NonNull
    public static URL getSettingsUrl(@NonNull LogCategory category, @NonNull ServerZone serverZone, @NonNull String appKey) throws MalformedURLException {
        // The property value is used unchanged as the host string, so it must include the scheme
        // for new URL to accept it.
        if (System.getProperty("cynovio.logger.url") != null) return buildSettingsUrl(System.getProperty("cynovio.logger.url"), category, appKey);
        if (ServerZone.ALPHA == serverZone) {
            return buildSettingsUrl("https://alpha-setting-logncrash.cloud.pridalio.com", category, appKey);
        }

        if (ServerZone.BETA == serverZone) {
            return buildSettingsUrl("https://beta-setting-logncrash.cloud.pridalio.com", category, appKey);
        }

        return buildSettingsUrl("https://setting-logncrash.cloud.pridalio.com", category, appKey);
    }

    @NonNull
    private static URL buildSettingsUrl(@NonNull String host, @NonNull LogCategory category, @NonNull String appKey) throws MalformedURLException {
        // For example, host H, category value "c" and app key "k" give "H/c/k/logsconf". The host
        // is inserted as given, so a trailing slash on it yields a double slash.
        String pattern = "%s/%s/%s/logsconf";
        String urlStr = String.format(pattern, host, category.getValue(), appKey);

        return new URL(urlStr);
    }
}
