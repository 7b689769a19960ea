package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** A push message as the "pushReceivedMessage" and "pushClickMessage" events carry it; extras is JSON text. */
public class PushMessage extends ValueObject {
    public String id;
    public String title;
    public String body;
    /**
     * Still a JSON string; it has to be parsed again to read its fields.
     */
    public String extras;

    public static PushMessage from(String json) {
        return ValueObject.fromJson(json, PushMessage.class);
    }
}
