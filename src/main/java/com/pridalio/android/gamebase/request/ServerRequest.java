package com.pridalio.android.gamebase.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * A gateway API request: productId and apiId name the API, parameters and payload carry its input.
 */
public class ServerRequest extends WebSocketRequest {

    /**
     * This is the short form, with no access token and a retry count of 0.
     */
    public ServerRequest(@NonNull String productId, @NonNull String apiId, @NonNull String version, @NonNull String appId) {
        this(productId, apiId, version, appId, null, 0);
    }

    public ServerRequest(@NonNull String productId, @NonNull String apiId, @NonNull String version, @NonNull String appId,
                         @Nullable String accessToken, int retryCount) {
        super(productId, apiId, version, appId, accessToken, retryCount);
    }

    public void putParameter(@NonNull String key, @NonNull Object value) {
        addParameter(key, value);
    }

    public void putPayload(@NonNull String key, @NonNull Object value) {
        addPayload(key, value);
    }
}
