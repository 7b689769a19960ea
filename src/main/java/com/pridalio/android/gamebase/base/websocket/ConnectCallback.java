package com.pridalio.android.gamebase.base.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Told once a connect attempt ends: the exception is null on success.
 */
public interface ConnectCallback {
    void onComplete(WebSocket webSocket, GamebaseException exception);
}
