/*
 * Describes a settings fetch for HttpClient: an HTTP GET to a fixed URL with no body, no headers
 * and 5000 ms connect and read timeouts. toString gives an indented JSON view of the URL for
 * SettingsLogger output.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.HttpRequest;

/**
 * 설정 정보 요청을 위한 값을 가지고 있는 클래스.
 */
class SettingsRequest implements HttpRequest {
    private final URL url;

    SettingsRequest(@NonNull URL url) {
        this.url = url;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String toString() {
        try {
            // If building the JSON fails, the plain Object form is returned instead.
            return new JSONObject()
                    .putOpt("url", url)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 5000;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }
}
