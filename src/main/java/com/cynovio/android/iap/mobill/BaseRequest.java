/*
 * Supplies GET as the method, no body and fixed timeouts to requests whose URL a subclass
 * provides. getHeaders merges caller headers with the app key, the construction time and a
 * signature computed from the URL with that same time.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseRequest implements HttpRequest {
    private final @NonNull String appKey;
    private final @Nullable Map<String, String> headers;
    /**
     * Captured once at construction, so every getHeaders call sends the same time that the
     * signature was computed with.
     */
    private final long requestTime;


    BaseRequest(@NonNull String appKey, @Nullable Map<String, String> headers) {
        this.appKey = appKey;
        this.headers = headers;
        this.requestTime = System.currentTimeMillis();
    }

    @Override
    public @Nullable Map<String, String> getHeaders() {
        // A fresh map is built on each call, and caller headers go in first, so the app key and
        // time entries overwrite any caller values with the same names.
        Map<String, String> headers = new HashMap<>();
        if (this.headers != null) {
            headers.putAll(this.headers);
        }

        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestTime));

        // Recomputed on each call; when signing throws, the signature header is left out rather
        // than failing the request.
        String signature = computeSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }
        return headers;
    }

    public @NonNull String getAppKey() {
        return appKey;
    }

    /**
     * Returns null if building the JSON throws.
     */
    public String toJsonString(int indentSpaces) {
        try {
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("headers", new JSONObject(getHeaders()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public @Nullable String computeSignature() {
        try {
            return RequestSigner.signBaseRequest(this, requestTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public @NonNull String toString() {
        return "url: " + getUrl() + "\n"
                + "headers: " + getHeaders();
    }

    @Override
    public @NonNull String getMethod() {
        return "GET";
    }

    @Override
    public @Nullable String getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }
}
