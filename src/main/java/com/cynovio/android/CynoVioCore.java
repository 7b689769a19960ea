package com.cynovio.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.push.storage.PushPreferences;

import java.util.UUID;

/**
 * The ids that the cloud SDK's modules put in what they send.
 */
public final class CynoVioCore {
    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final CynoVioCore instance = new CynoVioCore();

    /**
     * One id for each run of the process.
     */
    private final String launchedId = UUID.randomUUID().toString();

    public static @NonNull CynoVioCore getInstance() {
        return instance;
    }

    public static @Nullable String getUserId() {
        return CynoVioSdk.getUserId();
    }

    /**
     * The Android ID, or an id made once and kept in the preferences where the device has none.
     */
    public synchronized @NonNull String getDeviceId(@NonNull Context context) {
        String androidId = DeviceInfo.getAndroidId(context);
        if (androidId != null) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.cynovio.android.core", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public @NonNull String getLaunchedId() {
        return launchedId;
    }

    /**
     * The FCM token that push registered, or null.
     */
    public @Nullable String getPushToken(@NonNull Context context) {
        // Reads the token stored under the "FCM" type only.
        return PushPreferences.getInstance(context).getToken(context, "FCM");
    }

    /**
     * The app key that push was initialized with, or null.
     */
    public @Nullable String getAppKey() {
        return getPushPreferences().getAppKey();
    }

    /**
     * The country that push registered its token with, or null.
     */
    public @Nullable String getCountry() {
        return getPushPreferences().getCountry();
    }

    /**
     * The language that push registered its token with, or null.
     */
    public @Nullable String getLanguage() {
        return getPushPreferences().getLanguage();
    }

    /**
     * Needs CynoVioSdk.initialize to have run; before that the context passed here is null.
     */
    private static @NonNull PushPreferences getPushPreferences() {
        return PushPreferences.getInstance(CynoVioSdk.getApplicationContext());
    }

    /**
     * Loads the native libraries that the modules ship.
     */
    public static final class NativeLoader {
        /**
         * A failed load is only logged and the caller is not told. Later native calls into that
         * library then throw UnsatisfiedLinkError.
         */
        public static void loadLibrary(@NonNull Context context, @NonNull String name) {
            try {
                System.loadLibrary(name);
            } catch (UnsatisfiedLinkError e) {
                Log2.warn("NativeLoader", "Failed to load " + name + " for " + context.getPackageName() + ": " + e.getMessage());
            }
        }
    }
}
