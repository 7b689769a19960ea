package com.pridalio.android.gamebase.event.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/** The data of a "loggedOut" event: the message and, when an error caused it, the error as JSON in extras. */
public class GamebaseEventLoggedOutData extends ValueObject {
    public String message;
    public String extras;

    /** Null when the JSON cannot be read. */
    @Nullable
    public static GamebaseEventLoggedOutData from(String json) {
        try {
            // Any exception from parsing becomes null, so callers must check the result.
            return fromJson(json, GamebaseEventLoggedOutData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
