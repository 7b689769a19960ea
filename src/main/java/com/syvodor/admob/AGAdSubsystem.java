package com.syvodor.admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.Map;

/**
 * Provides access to the Mobile Ads SDK initialization and configuration methods.
 */
public class AGAdSubsystem {
    /**
     * Determines whether the Google Mobile Ads SDK should serve personalized or
     * non-personalized ads.
     *
     * @param enable Enable/disable personalized ads.
     */
    public static void EnablePersonalizedAds(boolean enable) {
        AGUtils.logMethodCall(AGAdSubsystem.class,  "EnablePersonalizedAds");
        // Read by getDefaultAdRequest, so this only affects requests built after the call; ads
        // already loaded keep their settings.
        mUsePersonalizedAds = enable;
    }
    /**
     * Initialize the Mobile Ads SDK and logs the state of every adapter once
     * initialization is complete.
     *
     * @param activity The current activity so that the SDK can take actions on your UI
     *                 thread when initialization is complete.
     */
    public static void Initialize(Activity activity) {
        AGUtils.logMethodCall(AGAdSubsystem.class,  "Initialize");
        // The listener only logs adapter states, and nothing in this class waits for it before
        // loading ads.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                AGUtils.logMethodCall(AGAdSubsystem.class, "Initialization complete");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    // Every key comes from the same map's key set, so the lookup finds a status
                    // for each adapter.
                    AdapterStatus status = statusMap.get(adapterClass);
                    AGUtils.log(String.format(
                            "Adapter name: %s, Description: %s, Latency: %d, Initialization state: %s",
                            adapterClass, status.getDescription(), status.getLatency(),
                            status.getInitializationState()));
                }
            }
        });
    }
    /**
     * Opens the ad inspector for the current application, if it can be opened.
     *
     * <p>If the ad inspector closes because of an error, the
     * {@link com.google.android.gms.ads.AdInspectorError AdInspectorError} is logged.
     *
     * <p>See {@link #SetTestDevice(String[]) SetTestDevice} to enroll a test device.
     *
     * @param activity The current activity so that the ad inspector can take actions on your UI
     *                 thread after it is closed.
     */
    public static void OpenAdInspector(Activity activity) {
        AGUtils.logMethodCall(AGAdSubsystem.class, "OpenAdInspector");

        // The inspector is opened from the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.openAdInspector(activity, new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(@Nullable AdInspectorError error) {
                        String message = error != null ? error.toString()
                                                       : "Error will be non-null if ad inspector" +
                                                         " closed due to an error.";
                        AGUtils.logMethodCall(AGAdSubsystem.class, "onAdInspectorClosed", message);
                    }
                });
            }
        });
    }
    /**
     * Sets the app-wide max ad content rating, which helps to control the type of ads shown.
     *
     * @param maxAdContentRating 1 = PG, 2 = T, 3 = MA, any other value = G.
     */
    public static void RequestSetMaxAdContentRating(int maxAdContentRating) {
        AGUtils.logMethodCall(AGAdSubsystem.class, "RequestSetMaxAdContentRating");
        String adContentRating;

        // Any value outside 1 to 3 maps to G, so both 0 and 7 give "G" and 2 gives "T".
        switch (maxAdContentRating) {
            case 1:
                adContentRating = "PG";
                break;
            case 2:
                adContentRating = "T";
                break;
            case 3:
                adContentRating = "MA";
                break;
            default:
                adContentRating = "G";
                break;
        }

        // Rebuilding from the current configuration keeps test device IDs and both tags set by
        // earlier calls.
        RequestConfiguration old = MobileAds.getRequestConfiguration();
        MobileAds.setRequestConfiguration(old.toBuilder()
                                             .setMaxAdContentRating(adContentRating)
                                             .build());
    }
    /**
     * Marks or unmarks a request as child-directed.
     *
     * @param tagForChildDirectedTreatment The tag value passed to the request configuration.
     */
    public static void RequestSetTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
        AGUtils.logMethodCall(AGAdSubsystem.class, "RequestSetTagForChildDirectedTreatment");
        // Only the child-directed tag changes; the other configuration values are copied from the
        // current configuration.
        RequestConfiguration old = MobileAds.getRequestConfiguration();
        MobileAds.setRequestConfiguration(old.toBuilder()
                                             .setTagForChildDirectedTreatment(
                                                 tagForChildDirectedTreatment)
                                             .build());
    }
    /**
     * Sets whether requests should receive treatment for users under the age of consent.
     *
     * @param tagForUnderAgeOfConsent The tag value passed to the request configuration.
     */
    public static void RequestSetTagForUnderAgeOfConsent(int tagForUnderAgeOfConsent) {
        AGUtils.logMethodCall(AGAdSubsystem.class, "RequestSetTagForUnderAgeOfConsent");
        // Only the under-age tag changes; the other configuration values are copied from the
        // current configuration.
        RequestConfiguration old = MobileAds.getRequestConfiguration();
        MobileAds.setRequestConfiguration(old.toBuilder()
                                             .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                                             .build());
    }
    /**
     * Sets the device IDs that receive test ads.
     *
     * @param testDevices An array of String device IDs to receive test ads.
     */
    public static void SetTestDevice(String[] testDevices) {
        AGUtils.logMethodCall(AGAdSubsystem.class, "SetTestDevice");
        // Builds a new configuration rather than copying the current one, which discards an
        // earlier content rating and tags, so call this first. A null array throws here.
        MobileAds.setRequestConfiguration(
            new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(testDevices)).build()
        );
    }
    /**
     * Defaults to true, so requests are personalized until EnablePersonalizedAds(false) is called.
     */
    static boolean mUsePersonalizedAds = true;
    /**
     * Returns an {@link AdRequest} with the default app-wide settings.
     * Currently this is just for handling non-personalized ads.
     *
     * @return an {@link AdRequest} with default app-wide settings.
     */
    public static AdRequest getDefaultAdRequest() {
        AGUtils.logMethodCall(AGAdSubsystem.class, "getDefaultAdRequest");
        // A new builder for every request, so no extras carry over between requests.
        AdRequest.Builder builder = new AdRequest.Builder();

        if (!mUsePersonalizedAds) {
            Bundle extras = new Bundle();
            // AdMob reads "npa" set to "1" as a request for non-personalized ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }
}
