/*
 * Fetches remote settings with a blocking GET and returns them as a SettingsResult. fetchSettings
 * builds the URL from category, server zone and app key, then delegates to fetchSettingsFromUrl.
 * That method calls Preconditions.checkNotUiThread, logs the request and response through
 * SettingsLogger, and converts the body. A malformed URL, a non-successful status, an I/O error
 * and an unparseable body all surface as SettingsException.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

import com.cynovio.android.ServerZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.logger.LogCategory;
import com.cynovio.android.util.Preconditions;

/**
 * 설정 정보 요청을 처리하는 클래스
 */
public class SettingsApi {
    @NonNull
    @WorkerThread
    private static SettingsResponse sendSettingsRequest(@NonNull SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsResponse.class);
    }

    /**
     * 설정 정보를 반환한다.
     *
     * @param category 카테고리
     * @param serverZone 서버 존
     * @param appKey 앱 키
     * @return 설정 정보
     */
    @NonNull
    @WorkerThread
    public static SettingsResult fetchSettings(@NonNull LogCategory category, @NonNull ServerZone serverZone, @NonNull String appKey) throws SettingsException {
        try {
            // A malformed URL is wrapped like every other failure, so callers only need to catch
            // SettingsException.
            return fetchSettingsFromUrl(SettingsUrls.getSettingsUrl(category, serverZone, appKey));
        } catch (MalformedURLException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    /**
     * 설정 정보를 반환한다.
     *
     * @param url 설정 정보를 위한 URL
     * @return 설정 정보
     */
    @NonNull
    @WorkerThread
    public static SettingsResult fetchSettingsFromUrl(@NonNull URL url) throws SettingsException {
        // This runs before any request is built, so a call from the wrong thread fails without
        // touching the network.
        Preconditions.checkNotUiThread(SettingsApi.class.getCanonicalName() + "#call() method should be called from the worker thread");

        try {
            SettingsRequest settingsRequest = new SettingsRequest(url);

            SettingsLogger.log("SettingsApi", "Settings request: " + settingsRequest);

            // 서비스 요청
            SettingsResponse settingsResponse = sendSettingsRequest(settingsRequest);

            SettingsLogger.log("SettingsApi", "Settings response: " + settingsResponse);

            if (!settingsResponse.isSuccessful()) {
                // For example, message "Forbidden" with code 403 becomes "Forbidden (403)", and
                // the body is not parsed.
                String message = String.format(Locale.getDefault(), "%s (%d)", settingsResponse.getMessage(), settingsResponse.getCode());
                throw new SettingsException(message);
            }

            // 설정 정보로 변환
            return settingsResponse.toResponseSettings();
        } catch (IOException | JSONException e) {
            // I/O and JSON failures both keep the original exception as the cause, so callers can
            // tell them apart through getCause.
            throw new SettingsException(e.toString(), e);
        }
    }
}
