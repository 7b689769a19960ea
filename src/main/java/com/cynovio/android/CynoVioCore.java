package com.cynovio.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.device.DeviceInfo;

import java.util.UUID;

/**
 * The ids that the cloud SDK's modules put in what they send.
 */
public final class CynoVioCore {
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
}
