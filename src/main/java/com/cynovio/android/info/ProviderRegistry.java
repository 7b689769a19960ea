/*
 * Holds one shared InfoProvider per piece of device, app, network or SDK information, as public
 * static final fields. Most fields pass straight through to a helper class or to the CynoVioCore
 * singleton. A few reshape the result: screen size text, network type names, and upper- or
 * lower-cased codes. The last three fields are the dedicated provider classes of this package.
 * None of these providers keeps instance state, so each single instance can serve all callers.
 */
package com.cynovio.android.info;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioCore;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.advertising.AdvertisingInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.network.ConnectivityInfo;
import com.cynovio.android.pkginfo.PackageUtils;
import com.cynovio.android.telephony.TelephonyUtils;
import com.cynovio.android.util.LocaleUtils;

import java.util.Locale;

public class ProviderRegistry {

    /**
     * Ignores the context; the version comes from CynoVioSdk alone.
     */
    public static final InfoProvider sdkVersion = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return CynoVioSdk.getVersion();
        }
    };

    /**
     * This provider and the others that use CynoVioCore.getInstance() read the singleton at call
     * time, so they report whatever state it holds at that moment.
     */
    public static final InfoProvider userId = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return CynoVioCore.getInstance().getUserId();
        }
    };

    public static final InfoProvider model = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return DeviceInfo.getModel();
        }
    };

    public static final InfoProvider manufacturer = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return DeviceInfo.getManufacturer();
        }
    };

    public static final InfoProvider screenResolution = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            // Gives width then height in pixels, for example "1080x1920". Missing metrics give
            // null.
            DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
            if (metrics == null) {
                return null;
            }

            return metrics.widthPixels + "x" + metrics.heightPixels;
        }
    };

    public static final InfoProvider osName = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return DeviceInfo.getOsName();
        }
    };

    public static final InfoProvider osVersion = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return DeviceInfo.getOsVersion();
        }
    };

    public static final InfoProvider appVersion = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return PackageUtils.getVersionName(context);
        }
    };

    public static final InfoProvider packageName = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return PackageUtils.getPackageName(context);
        }
    };

    public static final InfoProvider networkType = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            // Only codes 1 and 0 are mapped to a name; any other code from ConnectivityInfo gives
            // null.
            switch (ConnectivityInfo.getNetworkType(context)) {
                case 1:
                    return "Wi-Fi";
                case 0:
                    return "Cellular";
                default:
                    return null;
            }
        }
    };

    public static final InfoProvider ipAddress = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) throws Exception {
            // This is the only anonymous provider here that declares throws Exception, so failures
            // of the IP lookup reach the caller.
            return ConnectivityInfo.getIpAddress();
        }
    };

    public static final InfoProvider androidId = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return DeviceInfo.getAndroidId(context);
        }
    };

    public static final InfoProvider advertisingId = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            // When no advertising info is available, the provider returns null instead of calling
            // getAdvertisingId.
            AdvertisingInfo advertisingInfo = AdvertisingInfo.getAdvertisingInfo(context);
            return (advertisingInfo == null) ? null : advertisingInfo.getAdvertisingId();
        }
    };

    public static final InfoProvider pushToken = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            // Unlike the other core-backed values, the push token lookup needs the context.
            return CynoVioCore.getInstance().getPushToken(context);
        }
    };

    public static final InfoProvider appKey = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return CynoVioCore.getInstance().getAppKey();
        }
    };

    public static final InfoProvider country = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return CynoVioCore.getInstance().getCountry();
        }
    };

    public static final InfoProvider language = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return CynoVioCore.getInstance().getLanguage();
        }
    };

    public static final InfoProvider carrierName = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return TelephonyUtils.getNetworkOperatorName(context);
        }
    };

    public static final InfoProvider networkOperator = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            return TelephonyUtils.getNetworkOperator(context);
        }
    };

    public static final InfoProvider localeCountry = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            // Upper-casing with Locale.ROOT keeps the result independent of the device language,
            // so "us" always becomes "US".
            String country = LocaleUtils.getCountry();
            return (country == null) ? null : country.toUpperCase(Locale.ROOT);
        }
    };

    public static final InfoProvider simCountry = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            // The SIM country code is upper-cased the same locale-independent way as the locale
            // country.
            String simCountryIso = TelephonyUtils.getSimCountryIso(context);
            return (simCountryIso == null) ? null : simCountryIso.toUpperCase(Locale.ROOT);
        }
    };

    public static final InfoProvider localeLanguage = new InfoProvider() {
        @Override
        public @Nullable Object getValue(@NonNull Context context) {
            String language = LocaleUtils.getLanguage();
            // toLowerCase() without an argument uses the device's default locale for the case
            // mapping.
            return (language == null) ? null : language.toLowerCase();
        }
    };

    /**
     * Instances of the dedicated provider classes, whose logic is longer than the inline providers
     * above.
     */
    public static final InfoProvider installedApps = new InstalledAppsProvider();

    public static final InfoProvider derivedId = new DerivedIdProvider();

    public static final InfoProvider bluetoothDevices = new BluetoothDevicesProvider();

}
