package com.pridalio.android.gamebase.plugin.communicator.message;

/**
 * An engine message as Gson reads it: {"scheme":"gamebase://...", "handle":"...", "jsonData":"...",
 * "extraData":"..."}. jsonData and extraData are strings, mostly holding JSON of their own.
 */
public class EngineMessage {
    /**
     * A field missing from the JSON stays null; dispatch then finds no delegate for a null scheme.
     */
    public String scheme;
    public String handle;
    public String jsonData;
    public String extraData;
}
