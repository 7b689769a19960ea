package com.syvodor.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

@SuppressWarnings("WeakerAccess")
/**
 * Corresponds to an Interstitial Ad Unit.
 * Provides methods to load and show an Interstitial Ad.
 */
public class AGInterstitialAd {
    private final Activity mActivity;
    private final String mAdUnitId;
    private final long mCallbackAddr;
    /**
     * Null until a load succeeds, and cleared once shown. Unlike the app open ad, there is no
     * expiry check.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Creates a new {@link AGInterstitialAd} with the specified activity and ad unit ID.
     *
     * @param activity   the {@link Activity} that form the UI for this Interstitial Ad unit.
     * @param adUnitId   the String that uniquely identifies the Interstitial Ad unit on AdMob.
     * @param callbackAddr the native callback address passed to every native callback.
     */
    public AGInterstitialAd(Activity activity, String adUnitId, long callbackAddr) {
        mActivity = activity;
        mAdUnitId = adUnitId;
        mCallbackAddr = callbackAddr;
    }
    /**
     * Returns true if the ad is loaded and ready to be shown.
     *
     * <p>Returns false if no ad has been loaded yet or the loaded ad has already been shown.
     *
     * @return whether the ad is loaded and can be shown.
     */
    public boolean IsLoaded() {
        // Only null is checked; there is no check on how long ago the ad was loaded.
        boolean isLoaded = mInterstitialAd != null;

        return isLoaded;
    }
    /**
     * Loads a new Interstitial Ad and reports the result through the native load callbacks.
     */
    public void LoadAd() {
        // The load is started on the UI thread, so LoadAd can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest request = AGAdSubsystem.getDefaultAdRequest();

                InterstitialAd.load(mActivity, mAdUnitId, request,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                int errorCode = loadAdError.getCode();
                                String errorDescription =
                                    String.format("Interstitial Ad failed to load. Error: %s",
                                                  AGUtils.getErrorReason(errorCode));

                                // A failed load leaves mInterstitialAd unchanged, so an earlier
                                // loaded ad is still shown by Show.
                                AGInterstitialAd.onAdFailedToLoadCallback(mCallbackAddr,
                                                                          errorCode,
                                                                          errorDescription);
                            }
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // Replaces any ad loaded earlier that has not been shown.
                                mInterstitialAd = interstitialAd;

                                AGInterstitialAd.onAdLoadedCallback(mCallbackAddr);
                            }
                        });
            }
        });
    }
    /**
     * Presents an Interstitial Ad created by this {@link AGInterstitialAd} over the top of the
     * application.
     *
     * <p>{@link AGInterstitialAd#IsLoaded()} should be consulted before calling this method. If an
     * interstitial ad is shown when not loaded, the failed-to-show callback is called with the
     * error code {@link AdRequest#ERROR_CODE_INTERNAL_ERROR}.
     */
    public void Show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the UI runnable, so it sees the state written by the load and
                // show callbacks.
                if (mInterstitialAd == null) {
                    AGInterstitialAd.onAdFailedToShowCallback(mCallbackAddr,
                        AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "Ad not loaded. Ad must be loaded before being shown.");
                    return;
                }

                // Set before show so that the showed, dismissed and failed events are all
                // delivered.
                mInterstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AGInterstitialAd.onAdClosedCallback(mCallbackAddr);
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(
                                    @NonNull AdError adError
                            ) {
                                String errorDescription =
                                        String.format("Interstitial Ad failed to show. Error: %s",
                                                AGUtils.getErrorReason(adError.getCode()));
                                AGInterstitialAd.onAdFailedToShowCallback(mCallbackAddr,
                                                                          adError.getCode(),
                                                                          errorDescription);
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // A shown ad cannot be shown again.
                                mInterstitialAd = null;
                                // Runs after the reference is cleared, so IsLoaded already returns
                                // false inside the native callback.
                                AGInterstitialAd.onAdOpenedCallback(mCallbackAddr);
                            }
                        });
                mInterstitialAd.show(mActivity);
            }
        });
    }
    /**
     * Native callback invoked when the ad has been dismissed.
     */
    public static native void onAdClosedCallback(long callbackAddr);
    /**
     * Native callback invoked when the ad failed to load, with a description of the error.
     */
    public static native void onAdFailedToLoadCallback(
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
     * Native callback for the user leaving the application through the ad.
     */
    public static native void onAdLeftApplicationCallback(long callbackAddr);
    /**
     * Native callback invoked when the ad has been shown.
     */
    public static native void onAdOpenedCallback(long callbackAddr);
}
