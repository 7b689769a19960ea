/*
 * The HTTP response type HttpClient fills for log posts. It parses its body into a LoggingResult
 * and prints code, message and body as indented JSON for debug logs.
 */
package com.cynovio.android.logger.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.HttpResponse;

/**
 * 로그 전송 응답
 */
public class LoggingResponse extends HttpResponse {
    LoggingResult toResult() throws JSONException {
        return new LoggingResult(getBody());
    }

    @Override
    public String toString() {
        try {
            String bodyString = getBody();

            // The body must be a JSON object; otherwise the catch falls back to the plain
            // toString.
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
