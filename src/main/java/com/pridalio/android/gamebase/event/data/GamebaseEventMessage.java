package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** One event: its category (e.g. "serverPushAppKickout", "observerNetwork", "loggedOut") and its data as JSON. */
public class GamebaseEventMessage extends ValueObject {
    public final String category;
    /**
     * Raw JSON: parse it with the data class of its category, e.g. PushMessage.from.
     */
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
