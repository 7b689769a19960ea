/*
 * Reads carrier details from the system telephony service. Each public method looks up the manager
 * through the single private helper and returns null instead of throwing when the service is not
 * available for the given context.
 */
package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

public final class TelephonyUtils {
    public static String getNetworkOperator(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) return null;

        return telephonyManager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) return null;

        return telephonyManager.getNetworkOperatorName();
    }

    public static String getSimCountryIso(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) return null;

        return telephonyManager.getSimCountryIso();
    }

    private static TelephonyManager getTelephonyManager(@NonNull Context context) {
        // The cast passes a null service through as null, and every caller checks for that before
        // calling the manager.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
