/*
 * Holds one outgoing request: fixed product, API, version and app ids, a random transaction id,
 * header, parameter and payload maps created on first use, and a retry budget that counts down to
 * zero.
 */
package com.pridalio.android.gamebase.websocket;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {
    private final String productId;
    private final String apiId;
    private final String apiVersion;
    private final String appId;

    /**
     * A random UUID string per instance, so each request is matched to its own reply.
     */
    private String transactionId;

    /**
     * Each map stays null until its first add, so the getters may return null.
     */
    private Map<String, Object> headers;
    private Map<String, Object> parameters;
    private Map<String, Object> payload;
    private int retryCount;

    /**
     * Floors at zero: starting from 2, two calls give 0 and canRetry becomes false; further calls
     * leave it at 0.
     */
    public void decrementRetry() {
        if (retryCount > 0) {
            --retryCount;
        }
    }

    public void addHeader(@NonNull String key, @NonNull Object object) {
        if (headers == null) {
            headers = new HashMap<>();
        }

        // A repeated key replaces the earlier value.
        headers.put(key, object);
    }

    public String getApiId() {
        return apiId;
    }

    public final void addParameter(@NonNull String key, @NonNull Object object) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        parameters.put(key, object);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public final void addPayload(@NonNull String key, @NonNull Object object) {
        if (payload == null) {
            payload = new HashMap<>();
        }

        payload.put(key, object);
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean canRetry() {
        return retryCount > 0;
    }

    public WebSocketRequest(
            @NonNull String productId,
            @NonNull String apiId,
            @NonNull String version,
            @NonNull String appId,
            @Nullable String accessToken,
            int retryCount) {
        this.transactionId = UUID.randomUUID().toString();

        this.productId = productId;
        this.apiId = apiId;
        this.apiVersion = version;
        this.appId = appId;
        this.retryCount = retryCount;

        // TextUtils.isEmpty is true for both null and empty strings, so only a non-empty token
        // adds the access-token header.
        if (!TextUtils.isEmpty(accessToken)) {
            addHeader("X-TCGB-Access-Token", accessToken);
        }
    }
}
