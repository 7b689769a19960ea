package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads 22.x, not served), only the members
 * com.syvodor.admob calls. It keeps the app-wide request configuration; initialize needs the
 * manifest's APPLICATION_ID meta-data, as the real SDK does, and reports its one adapter ready.
 * The ad inspector opens only in test mode (test device ids set) and closes at once.
 */
public class MobileAds {
    private static final String ADAPTER = "com.google.android.gms.ads.MobileAds";
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
        if (metaData == null || metaData.getString("com.google.android.gms.ads.APPLICATION_ID") == null) {
            throw new IllegalStateException("Missing application ID: add the meta-data "
                    + "com.google.android.gms.ads.APPLICATION_ID to the manifest.");
        }
        long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            int latency = (int) (SystemClock.uptimeMillis() - start);
            AdapterStatus ready = new AdapterStatus() {
                public State getInitializationState() {
                    return State.READY;
                }

                public String getDescription() {
                    return "Ready";
                }

                public int getLatency() {
                    return latency;
                }
            };
            listener.onInitializationComplete(() -> Collections.singletonMap(ADAPTER, ready));
        });
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdInspectorError error = requestConfiguration.getTestDeviceIds().isEmpty()
                ? new AdInspectorError(AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE, "Not in test mode.") : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(error));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
