/*
 * Receives the outcome of one request: the parsed response on success, or a null response and an
 * error when the socket fails.
 */
package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

public interface ResponseCallback {
    void onResponse(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception);
}
