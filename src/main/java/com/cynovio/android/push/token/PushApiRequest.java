package com.cynovio.android.push.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.util.ErrorMessages;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the push token API or the push analytics API. Both answer a JSON object whose
 * "header" holds isSuccessful, resultCode and resultMessage.
 */
public final class PushApiRequest implements HttpRequest {
    @NonNull
    private final String method;
    @NonNull
    private final URL url;
    @Nullable
    private final String body;

    public PushApiRequest(@NonNull String method, @NonNull String url, @Nullable String body) throws MalformedURLException {
        this.method = method;
        this.url = new URL(url);
        this.body = body;
    }

    /**
     * Sends the request on the calling thread and returns the answer. A failure carries the
     * server's result code, or the HTTP status when the server gave no result code.
     */
    @WorkerThread
    @NonNull
    public JSONObject send() throws CynoVioPushException {
        HttpResponse response;
        try {
            response = HttpClient.execute(this, HttpResponse.class);
        } catch (IOException e) {
            // -1 marks that the server gave no HTTP status at all.
            throw new CynoVioPushException(-1, "Failed to reach the push server: " + e.getMessage(), e);
        }
        if (!response.isSuccessful()) {
            throw new CynoVioPushException(response.getCode(), ErrorMessages.formatError(response));
        }
        try {
            // String.valueOf turns a null body into "null", which is no JSON object, so it lands
            // in the malformed-answer error.
            JSONObject answer = new JSONObject(String.valueOf(response.getBody()));
            JSONObject header = answer.getJSONObject("header");
            // A header lacking isSuccessful or resultCode also throws JSONException and is
            // reported as malformed, with the HTTP status.
            if (!header.getBoolean("isSuccessful")) {
                throw new CynoVioPushException(header.getInt("resultCode"), header.optString("resultMessage"));
            }
            return answer;
        } catch (JSONException e) {
            // Here the code is the HTTP status of an answer that passed isSuccessful; only its
            // body failed.
            throw new CynoVioPushException(response.getCode(), "Malformed answer: " + ErrorMessages.formatError(response), e);
        }
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return method;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call, so callers may change it freely.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public int getConnectTimeout() {
        // Ten seconds, in milliseconds, for each of connect and read.
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }
}
