package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/** The game's handler for every Gamebase event (server push, observer, logged out, push, purchase). */
public interface GamebaseEventHandler {
    /**
     * Switch on message.category before reading data: each category's data has its own JSON shape.
     */
    void onReceive(GamebaseEventMessage message);
}
