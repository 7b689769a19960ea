/*
 * Base for this package's POST requests. It keeps the app key, caller headers and a creation
 * timestamp. getHeaders merges the caller headers with content type, app key, timestamp and a
 * signature that RequestSigner computes over this request and that timestamp. Subclasses supply
 * getUrl and getBody. Signing runs in getHeaders rather than the constructor because subclass
 * fields are still unset while this constructor runs.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.HttpRequest;

abstract class Request implements HttpRequest {

    private final @NonNull String appKey;
    private final @Nullable Map<String, String> headers;
    private final long timestamp;

    Request(@NonNull String appKey, @Nullable Map<String, String> headers) {
        this.appKey = appKey;
        this.headers = headers;
        // Captured once at construction, so every getHeaders call sends the same Requested value
        // the signature is computed with.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public @NonNull String getMethod() {
        return "POST";
    }

    @Override
    public @Nullable Map<String, String> getHeaders() {
        // A fresh map on each call leaves the stored caller headers untouched. The fixed headers
        // are put afterwards, so they override any caller header with the same name.
        Map<String, String> headers = new HashMap<>();
        if (this.headers != null) {
            headers.putAll(this.headers);
        }
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(timestamp));
        String value = getSignature();
        // When signing throws, the exception is printed and the signature header is simply
        // omitted.
        if (value != null) {
            headers.put("X-NHN-TCIAP-Signature", value);
        }
        return headers;
    }

    @Override
    public int getConnectTimeout() {
        // Connect and read timeouts are both 10000 milliseconds, that is 10 seconds.
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }

    public @NonNull String getAppKey() {
        return appKey;
    }

    public @Nullable String getSignature() {
        String signature = null;
        try {
            signature = RequestSigner.signRequest(this, timestamp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return signature;
    }

    public String toJson(int indentSpaces) {
        try {
            // getBody is parsed with new JSONObject, so it must hold JSON object text; on a
            // JSONException this method returns null.
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public @NonNull String toString() {
        return "url: " + getUrl() + "\nheaders: " + getHeaders() + "\nbody: " + getBody();
    }
}
