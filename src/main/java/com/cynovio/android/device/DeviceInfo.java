/*
 * Reads device facts from the Android framework: the Android ID from secure settings, the
 * manufacturer, model and OS release from Build, and display metrics from the context's resources.
 * Every method is static and keeps no state.
 */
package com.cynovio.android.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * Provides device information such as Android ID, device manufacturers, and models.
 */
public final class DeviceInfo {
    public static String getAndroidId(@NonNull Context context) {
        final String AndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns null when the SDK level is FROYO or lower, when the setting is missing, or when
        // it equals either of the two fixed strings below; otherwise returns the raw value.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && AndroidId != null && !"0000000000000000".equals(AndroidId) &&
                !"9774d56d682e549c".equals(AndroidId) ? AndroidId : null);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "Android";
    }
}
