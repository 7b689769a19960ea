package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/** What a ServerPushEvent receives: the push type and its data string. */
public class ServerPushEventMessage extends ValueObject {
    /**
     * Both fields are set once in the constructor and never checked, so either may be null.
     */
    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
