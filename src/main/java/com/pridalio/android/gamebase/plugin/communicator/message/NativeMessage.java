package com.pridalio.android.gamebase.plugin.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A reply or event for the engine, on the scheme and handle it answers; the error travels as its
 * JSON text.
 */
public class NativeMessage {
    public String scheme;
    public String handle;
    public String gamebaseError;
    public String jsonData;
    public String extraData;

    public NativeMessage(String scheme, String handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        // Without an error, gamebaseError stays null rather than empty JSON.
        this.gamebaseError = (error != null) ? error.toJsonString() : null;
        this.jsonData = jsonData;
        this.extraData = extraData;
    }

    /**
     * Scheme events (web view, image notices) are keyed by the engine's scheme event id.
     */
    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        // Handle 7 becomes "7".
        this(scheme, String.valueOf(handle), error, jsonData, extraData);
    }
}
