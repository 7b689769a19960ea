package com.cynovio.android;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The core of the cloud SDK: the application context, debug mode, version and the user id that
 * the other modules share.
 */
public final class CynoVioSdk {
    private static final String VERSION = "1.0.0";

    /**
     * Sent through the local broadcast manager whenever the user id is set.
     */
    private static final String ACTION_USER_ID_CHANGED = "com.pridalio.core.USER_ID_CHANGED";

    /**
     * Only the application context is kept, so no activity is held by this static field.
     */
    private static @Nullable Context applicationContext;
    /**
     * volatile lets debug checks read the flag without the lock and still see the latest set.
     */
    private static volatile boolean debugMode;
    private static @Nullable String userId;
    private static @NonNull List<String> optionalPolicies = new ArrayList<>();

    /**
     * Called once at app start by {@link CynoVioInitProvider}.
     */
    public static synchronized void initialize(@NonNull Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized @Nullable Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static @NonNull String getVersion() {
        return VERSION;
    }

    public static synchronized @Nullable String getUserId() {
        return userId;
    }

    /**
     * Sets the user id and tells the modules that listen for it.
     */
    public static void setUserId(@Nullable String newUserId) {
        Context context;
        synchronized (CynoVioSdk.class) {
            userId = newUserId;
            context = applicationContext;
        }
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
        }
    }

    /**
     * Copied, so later changes to the caller's list do not show here.
     */
    public static synchronized void setOptionalPolicies(@NonNull List<String> policies) {
        optionalPolicies = new ArrayList<>(policies);
    }
}
