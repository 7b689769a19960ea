/*
 * The HTTP response type for settings fetches. It parses its body into a SettingsResult and prints
 * code, message and body as indented JSON for debug logs.
 */
package com.cynovio.android.logger.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.HttpResponse;

/**
 * 설정 정보 요청 결과
 */
public class SettingsResponse extends HttpResponse {
    SettingsResult toResponseSettings() throws JSONException {
        return new SettingsResult(getBody());
    }

    @Override
    public String toString() {
        try {
            String bodyString = getBody();

            return new JSONObject()
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", bodyString != null ? new JSONObject(getBody()) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
