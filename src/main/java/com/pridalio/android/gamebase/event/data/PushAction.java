package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** A notification button press as the "pushClickAction" event carries it. */
public class PushAction extends ValueObject {
    public String actionType;
    public PushMessage message;
    public String userText;

    /**
     * No catch here: whatever fromJson throws reaches the caller.
     */
    public static PushAction from(String json) {
        return ValueObject.fromJson(json, PushAction.class);
    }
}
