package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * The engine's receiver of the bridge's replies and events: each carries the engine message it
 * answers (for an event, the one that registered it).
 */
public interface GamebaseListener {
    /**
     * messagePacket is the engine's original text, unparsed.
     */
    void onSendMessage(String messagePacket, NativeMessage nativeMessage);
}
