package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogCategory;

/**
 * 로깅 URL 클래스
 *
 */
public class LoggingUrls {

    /**
     * 로그 전송을 위한 URL 을 반환한다.
     *
     * @param category LogCategory
     * @param serverZone ServerZone
     * @return URL
     * @throws MalformedURLException Malformed URL
     */
    @NonNull
    public static URL getLogUrl(@NonNull LogCategory category, @NonNull ServerZone serverZone) throws MalformedURLException {
        if (System.getProperty("cynovio.logger.url") != null) return new URL(System.getProperty("cynovio.logger.url") + "/" + category.getValue() + "/log");
        // Any zone other than ALPHA or BETA, including future values, uses the production host.
        if (ServerZone.ALPHA == serverZone) {
            return getLogUrlForHost("https://alpha-api-logncrash.cloud.pridalio.com", category);
        }

        if (ServerZone.BETA == serverZone) {
            return getLogUrlForHost("https://beta-api-logncrash.cloud.pridalio.com", category);
        }

        return getLogUrlForHost("https://api-logncrash.cloud.pridalio.com", category);
    }

    /**
     * 로그 전송을 위한 URL 을 반환한다.
     *
     * @param host Host
     * @param category LogCategory
     * @return URL
     * @throws MalformedURLException Malformed URL
     */
    @NonNull
    public static URL getLogUrlForHost(@NonNull String host, @NonNull LogCategory category) throws MalformedURLException {
        return buildLogUrl(new URL(host), category);
    }

    /**
     * Only the protocol and host of the given URL are kept; its port, path and query are dropped.
     */
    @NonNull
    public static URL buildLogUrl(@NonNull URL url, @NonNull LogCategory category) throws MalformedURLException {
        String pattern = "%s://%s/%s/log";

        return new URL(String.format(pattern, url.getProtocol(), url.getHost(), category.getValue()));
    }
}
