package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * Bring-up scaffold (see README): the real GamebaseLogoutManager.kt logs out through auth and the
 * internal report, neither of which is in the build yet. Deleted when it is.
 */
final class GamebaseLogoutManager {
    static void onHeartbeatFailure(WebSocketResponse response) {
        Logger.w("GamebaseLogoutManager", "Heartbeat failure (3011); logout waits for auth.");
    }
}
