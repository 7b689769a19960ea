package com.pridalio.android.gamebase.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * DeviceInfo collection utility functions.
 *
 */
public class DeviceInfoUtil {
    /**
     * device id.
     *
     * @return device id
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String getDeviceId(Context context) {
        // The Android ID is accepted only if it is not null and not one of two fixed values;
        // otherwise null is returned.
        String deviceId = getAndroidId(context);
        // Callers must handle null, since a filtered or missing ID is not replaced by a generated
        // one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && deviceId != null && !"0000000000000000".equals(deviceId) && !"9774d56d682e549c".equals(deviceId)) {
            return deviceId;

        }

        return null;
    }

    /**
     * 단말 OS 버전을 반환한다.
     *
     * @return 단말 OS 버전
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 단말 모델 명을 반환한다.
     *
     * @return 단말 모델 명
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the MCC+MNC of the provider of the current registered network.
     *
     * @return the MCC(Mobile Country Code) + MNC(Mobile Network Code) of the provider of the registered network.<br>
     */
    public static String getNetworkOperator(final Context context) {
        // Each TelephonyManager getter returns an empty string, not null, when the value is
        // unavailable, for example with no SIM or no network.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperator();
    }

    /**
     * Returns the network operator name.
     *
     * @param context Context
     * @return the network operator name
     */
    public static String getNetworkOperatorName(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static String getSimCountryIso(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    public static String getSimOperator(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    public static String getSimOperatorName(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Can be null if the setting is absent; getDeviceId relies on that null check.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkCountryIso(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getNetworkCountryIso();
    }

    /**
     * generate UUID.
     *
     * @return UUID
     */
    public static String getUniqueId() {
        // A fresh random value on every call, so it is not stable across calls or installs.
        return Utility.generateUuid();
    }
}
