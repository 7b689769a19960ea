package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

/**
 * The game engine's side: the engine names itself and hands in its current activity before it
 * sends messages; the plugins pass that activity to Gamebase.
 */
public class GamebaseEngine {
    /**
     * Public and mutable: the engine sets its own name before sending messages.
     */
    public static String ENGINE_TYPE = "NATIVE";

    /**
     * null until the engine sets it; the reference is held until replaced.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
