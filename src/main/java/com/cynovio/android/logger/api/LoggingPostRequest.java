/*
 * Turns a LoggingRequest into an HTTP POST whose body is a JSON array with one object per data
 * map. It is sent as application/json with 5000 ms connect and read timeouts. Keys are trimmed and
 * their spaces become underscores. A Map value stored under a key starting with '_' is not sent as
 * one field; its entries are merged into the surrounding object instead.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.HttpRequest;

class LoggingPostRequest implements HttpRequest {
    private final URL url;

    private final String body;

    LoggingPostRequest(@NonNull LoggingRequest logRequest) throws JSONException {
        url = logRequest.getUrl();
        // The body is built once here, and every getBody call returns the same string.
        body = buildBody(logRequest.getData());
    }

    private static String normalizeKey(@NonNull String key) {
        return key.replace(' ', '_');
    }

    private String buildBody(@NonNull List<Map<String, Object>> data) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Map<String, Object> map : data) {
            jsonArray.put(buildObject(map));
        }

        return jsonArray.toString();
    }

    private JSONObject buildObject(@NonNull Map<String, Object> map) throws JSONException {
        JSONObject obj = new JSONObject();

        List<Map<?, ?>> reservedExtras = new ArrayList<>();

        for (String key : map.keySet()) {
            Object value = map.get(key);

            // A Map under a key beginning with '_' is set aside and merged only after all plain
            // keys, so plain keys keep their names on a clash. The '_' key itself is dropped. A
            // non-Map value under such a key is kept like any other.
            if (value instanceof Map &&
                    key.length() > 0 &&
                    key.charAt(0) == '_') {
                reservedExtras.add((Map<?, ?>) value);
                continue;
            }

            // For example, the key " user id " is trimmed to "user id" and then sent as "user_id".
            obj.put(normalizeKey(key.trim()), value);
        }

        for (Map<?, ?> extras : reservedExtras) {
            for (Object k : extras.keySet()) {
                // Keys of a set-aside map must be Strings; any other key type throws
                // ClassCastException here.
                String key = (String) k;

                key = normalizeKey(key.trim());

                // On a clash the merged key gets a prefix, so an extra "level" next to a plain
                // "level" is sent as "reserved_level". The prefixed name is not checked again.
                if (obj.has(key)) {
                    key = "reserved_" + key;
                }

                obj.put(key, extras.get(k));
            }
        }

        return obj;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");

        return headers;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String toString() {
        try {
            // Reparses the stored body so debug output shows it as indented JSON rather than one
            // escaped string.
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONArray(body))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getConnectTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }
}
