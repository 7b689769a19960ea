package com.syvodor.admob;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Corresponds to an App Open Ad Unit.
 * Provides methods to load and show an App Open Ad.
 */
@SuppressWarnings("WeakerAccess")
public class AGAppOpenAd {
    private final Activity mActivity;
    private final String mAdUnitId;
    private final long mCallbackAddr;
    /**
     * Null until a load succeeds, and set back to null once the ad has been shown.
     */
    private AppOpenAd mAppOpenAd;

    // Ad references in this class expire after 4 hours if they are not shown.
    private long loadTime = 0;

    /**
     * Gets whether the amount of time elapsed since the ad was loaded is less than n hours.
     *
     * @param numHours number of hours to check elapsed time limit against.
     * @return true if the amount of time elapsed since the ad was loaded is less than n hours.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Wall-clock difference. While loadTime is still 0 the difference is huge, so an ad that
        // was never loaded counts as expired.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        // For 4 hours this is 14,400,000 ms, so an ad loaded 3.5 hours ago (12,600,000 ms) is
        // still valid.
        long millisecondsInNHours = numHours * 3600000L; // 1 hour = 3,600,000 milliseconds.

        return dateDifference < millisecondsInNHours;
    }
    /**
     * Creates a new {@link AGAppOpenAd} with the specified activity and ad unit ID.
     *
     * @param activity   the {@link Activity} that form the UI for this App Open Ad unit.
     * @param adUnitId   the String that uniquely identifies the App Open Ad unit on AdMob.
     * @param callbackAddr the native callback address passed to every native callback.
     */
    public AGAppOpenAd(Activity activity, String adUnitId, long callbackAddr) {
        mActivity = activity;
        mAdUnitId = adUnitId;
        mCallbackAddr = callbackAddr;
    }
    /**
     * Returns true if the ad is loaded and ready to be shown.
     * A loaded ad is only treated as loaded for four hours.
     *
     * @return whether the ad is loaded and can be shown.
     */
    public boolean IsLoaded() {
        // Both checks are required. Show checks only for null, so the 4-hour expiry is enforced
        // only by callers that consult this method.
        return mAppOpenAd != null && this.wasLoadTimeLessThanNHoursAgo(4);

    }
    /**
     * Loads a new App Open Ad and reports the result through the native load callbacks.
     */
    public void LoadAd() {
        final int screenOrientation;
        // Read on the calling thread when the call is made. Anything other than portrait,
        // including an undefined orientation, requests a landscape ad.
        if (mActivity.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = 1; // portrait app open ad
        } else {
            screenOrientation = 2; // landscape app open ad
        }

        // The load is started on the UI thread, so LoadAd can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest request = AGAdSubsystem.getDefaultAdRequest();

                AppOpenAd.load(mActivity,
                               mAdUnitId,
                               request,
                               screenOrientation,
                               new AppOpenAd.AppOpenAdLoadCallback() {
                                   @Override
                                   public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                       int errorCode = loadAdError.getCode();
                                       String description =
                                           String.format("App Open Ad failed to load. Error: %s",
                                                         AGUtils.getErrorReason(errorCode));

                                       // A failed load leaves mAppOpenAd and loadTime untouched,
                                       // so an earlier loaded ad stays usable.
                                       AGAppOpenAd.onAdFailedToLoadCallback(mCallbackAddr,
                                                                            errorCode,
                                                                            description);
                                   }
                                   @Override
                                   public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                                       // Replaces any earlier ad, and the timestamp below restarts
                                       // the 4-hour window.
                                       mAppOpenAd = appOpenAd;
                                       loadTime = (new Date()).getTime();

                                       AGAppOpenAd.onAdLoadedCallback(mCallbackAddr);
                                   }
                               });
            }
        });
    }
    /**
     * Presents an App Open Ad created by this {@link AGAppOpenAd} over the top of the application.
     *
     * <p>{@link AGAppOpenAd#IsLoaded()} should be consulted before calling this method. If an
     * app open ad is shown when not loaded, the failed-to-show callback is called with the error
     * code {@link AdRequest#ERROR_CODE_INTERNAL_ERROR}.
     */
    public void Show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the UI runnable, so it sees the state written by the load and
                // show callbacks.
                if (mAppOpenAd == null) {
                    AGAppOpenAd.onAdFailedToShowCallback(mCallbackAddr,
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            "Ad not loaded. Ad must be loaded before being shown.");
                    return;
                }

                // Set before show so that the showed, dismissed and failed events are all
                // delivered.
                mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AGAppOpenAd.onAdClosedCallback(mCallbackAddr);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(
                            @NonNull AdError adError
                    ) {
                        String description =
                            String.format("App Open Ad failed to show. Error: %s",
                                          AGUtils.getErrorReason(adError.getCode()));

                        AGAppOpenAd.onAdFailedToShowCallback(mCallbackAddr,
                                                             adError.getCode(),
                                                             description);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // If the app open ad will be shown, the reference to it can be deleted
                        // because it will never be shown again.
                        mAppOpenAd = null;

                        // The reference is cleared before the native callback runs, so IsLoaded
                        // already returns false inside it.
                        AGAppOpenAd.onAdOpenedCallback(mCallbackAddr);
                    }
                });

                mAppOpenAd.show(mActivity);
            }
        });
    }
    /**
     * Native callback invoked when the ad failed to load, with a description of the error.
     */
    public static native void onAdFailedToLoadCallback (
            long callbackAddr,
            int errorCode,
            String description
    );
    /**
     * Native callback invoked when the ad failed to show, with a description of the error.
     */
    public static native void onAdFailedToShowCallback(
        long callbackAddr,
        int errorCode,
        String description
    );
    /**
     * Native callback invoked when the ad has loaded.
     */
    public static native void onAdLoadedCallback(long callbackAddr);
    /**
     * Native callback invoked when the ad has been shown.
     */
    public static native void onAdOpenedCallback(long callbackAddr);
    /**
     * Native callback invoked when the ad has been dismissed.
     */
    public static native void onAdClosedCallback(long callbackAddr);
}
