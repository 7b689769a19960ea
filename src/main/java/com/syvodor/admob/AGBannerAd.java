package com.syvodor.admob;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

@SuppressWarnings("WeakerAccess")
/**
 * Corresponds to a Banner Ad Unit.
 * Provides methods to load, show, hide, and destroy a Banner Ad.
 */
public class AGBannerAd {
    /**
     * Represents the top of the screen (centered). Corresponds to values of
     * {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_TOP = 0;
    /**
     * Represents the bottom of the screen (centered). Corresponds to values of
     * {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_BOTTOM = 1;
    /**
     * Represents the top left corner of the screen.
     * Corresponds to values of {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_TOP_LEFT = 2;
    /**
     * Represents the top right corner of the screen.
     * Corresponds to values of {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_TOP_RIGHT = 3;
    /**
     * Represents the bottom left corner of the screen.
     * Corresponds to values of {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_BOTTOM_LEFT = 4;
    /**
     * Represents the bottom right corner of the screen.
     * Corresponds to values of {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_BOTTOM_RIGHT = 5;
    /**
     * Represents absolute center of the screen. Corresponds to values of
     * {@link android.view.Gravity} in Android.
     */
    public static final int POSITION_CENTER = 6;
    private final Activity mActivity;
    private final long mCallbackAddr;
    /**
     * One of the POSITION_* values, not a Gravity value; unknown values end up at bottom center.
     */
    private final int mPosition;
    /**
     * Created on the UI thread. Later calls post their runnables after this one from the same
     * thread, so they run after it and find the view set.
     */
    private AdView mAdView;

    /**
     * Creates a new {@link AGBannerAd} with the specified activity and ad unit ID.
     *
     * <p>The AdView will initially be hidden until {@link AGBannerAd#Show()} is called or an ad
     * is loaded with showing on load enabled.
     *
     * @param activity   the {@link Activity} that form the UI for this Banner Ad unit.
     * @param adUnitId   the String that uniquely identifies the Banner Ad unit on AdMob.
     * @param adSizeType the ad size to be used for the ad.
     * @param position   the preferred position of the banner.
     * @param callbackAddr the native callback address passed to every native callback.
     * @see AGBannerAd#POSITION_BOTTOM
     * @see AGBannerAd#POSITION_TOP
     * @see AGBannerAd#POSITION_TOP_LEFT
     * @see AGBannerAd#POSITION_TOP_RIGHT
     * @see AGBannerAd#POSITION_BOTTOM_LEFT
     * @see AGBannerAd#POSITION_BOTTOM_RIGHT
     * @see AGBannerAd#POSITION_CENTER
     */
    public AGBannerAd(Activity activity, String adUnitId, int adSizeType, int position,
                      long callbackAddr) {
        mActivity = activity;
        mPosition = position;
        mCallbackAddr = callbackAddr;
        // The size is resolved on the calling thread before the view exists.
        final AdSize adSize = AGUtils.getAdSize(adSizeType, activity);
        Log.d("AdmobGoodies", "Banner Ad Size: " + adSize);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView = new AdView(mActivity);
                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(adUnitId);
                mAdView.setBackgroundColor(Color.TRANSPARENT);
                // GONE keeps the banner out of layout and hidden until Show or a load with show
                // enabled.
                mAdView.setVisibility(AdView.GONE);
                // The banner is layered over the existing content, so the FrameLayout gravity and
                // margins decide where it appears.
                mActivity.addContentView(mAdView, getLayoutParams());
            }
        });
    }
    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                             FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = getGravityFromPosition(mPosition);

        Insets safeAreaInsets = getSafeInsets();
        // Bottom, left and right cutout insets are always applied. The top inset is applied only
        // for top positions, so a centered or bottom banner is not shifted by a top cutout.
        params.bottomMargin = safeAreaInsets.bottom;
        params.rightMargin = safeAreaInsets.right;
        params.leftMargin = safeAreaInsets.left;

        if (mPosition == POSITION_TOP
            || mPosition == POSITION_TOP_LEFT
            || mPosition == POSITION_TOP_RIGHT) {
            params.topMargin = safeAreaInsets.top;
        }

        return params;
    }
    private Insets getSafeInsets() {
        Insets outsets = new Insets();

        // DisplayCutout exists only from API 28, so earlier versions get zero margins.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return outsets;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return outsets;
        }

        // This is null while the decor view is not yet attached, which leaves all margins at zero.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            return outsets;
        }

        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return outsets;
        }

        // Cutout safe insets are in pixels, matching the margin units.
        outsets.top = cutout.getSafeInsetTop();
        outsets.left = cutout.getSafeInsetLeft();
        outsets.bottom = cutout.getSafeInsetBottom();
        outsets.right = cutout.getSafeInsetRight();

        return outsets;
    }
    /**
     * @see android.view.Gravity
     */
    private int getGravityFromPosition(int position) {
        switch (position) {
            case POSITION_CENTER:
                return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            case POSITION_TOP:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            case POSITION_BOTTOM:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            case POSITION_TOP_LEFT:
                // START and END follow layout direction, so in a right-to-left layout TOP_LEFT
                // sits at the top right.
                return Gravity.START | Gravity.TOP;
            case POSITION_TOP_RIGHT:
                return Gravity.END | Gravity.TOP;
            case POSITION_BOTTOM_LEFT:
                return Gravity.START | Gravity.BOTTOM;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.END | Gravity.BOTTOM;
        }

        // Fallback for values that are not POSITION_* constants.
        return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }
    /**
     * Destroys the Banner Ad and removes it from its parent view.
     *
     * <p>A {@link AGBannerAd} cannot be reused once it has been destroyed.
     * A new {@link AGBannerAd} should be created if you want to load another ad.
     */
    public void Destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is destroyed first and then detached. Calling this again detaches
                // nothing more, since the view no longer has a parent.
                if (mAdView != null) {
                    mAdView.destroy();

                    ViewParent parent = mAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mAdView);
                    }
                }
            }
        });
    }
    /**
     * Hides the Banner Ad.
     *
     * <p>Prevents the user from interacting with the Banner Ad.
     *
     * @see #Show()
     */
    public void Hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE frees the layout space, and pause stops the view's activity while hidden;
                // Show undoes both.
                mAdView.setVisibility(AdView.GONE);
                mAdView.pause();
            }
        });
    }
    /**
     * Loads a new Banner Ad.
     *
     * <p>Appropriate callbacks are called in response to success/failure of the ad request.
     *
     * @param show will cause the Banner Ad to be displayed as soon as it is successfully loaded.
     */
    public void LoadAd(final boolean show) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest request = AGAdSubsystem.getDefaultAdRequest();
                // The listener is replaced on every LoadAd, so only the show flag from the latest
                // call applies.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Only logged; there is no native callback for clicks.
                        super.onAdClicked();
                        AGUtils.logMethodCall(
                            AGBannerAd.class,
                            "onAdClicked: " +
                            "this method is not exposed to blueprints because it has no iOS " +
                            "equivalent"
                        );
                    }
                    @Override
                    public void onAdClosed() {
                        AGUtils.logMethodCall(AGBannerAd.class, "onAdClosed");
                        onAdClosedCallback(mCallbackAddr);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AGUtils.logMethodCall(AGBannerAd.class,
                                              "onAdFailedToLoad",
                                              loadAdError.toString());

                        int errorCode = loadAdError.getCode();
                        String errorDescription =
                            String.format("Banner Ad failed to load. Error: %s",
                                          AGUtils.getErrorReason(errorCode));
                        onAdFailedToLoadCallback(mCallbackAddr, errorCode, errorDescription);
                    }
                    @Override
                    public void onAdImpression() {
                        AGUtils.logMethodCall(AGBannerAd.class, "onAdImpression");
                        super.onAdImpression();
                        AGBannerAd.onAdImpression(mCallbackAddr);
                    }
                    @Override
                    public void onAdLoaded() {
                        AGUtils.logMethodCall(AGBannerAd.class, "onAdLoaded");

                        // With show false the loaded banner stays hidden until Show is called.
                        if (show) {
                            mAdView.setVisibility(AdView.VISIBLE);
                        }

                        onAdLoadedCallback(mCallbackAddr);
                    }
                    @Override
                    public void onAdOpened() {
                        AGUtils.logMethodCall(AGBannerAd.class, "onAdOpened");
                        onAdOpenedCallback(mCallbackAddr);
                    }
                });
                mAdView.loadAd(request);
            }
        });
    }
    /**
     * Shows the Banner Ad on the screen.
     *
     * @see #Hide()
     */
    public void Show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resume pairs with the pause in Hide.
                mAdView.setVisibility(AdView.VISIBLE);
                mAdView.resume();
            }
        });
    }
    /**
     * Native callback invoked when the ad has been closed.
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
     * Native callback invoked when an impression has been recorded for the ad.
     */
    public static native void onAdImpression(long callbackAddr);
    /**
     * Native callback invoked when the ad has loaded.
     */
    public static native void onAdLoadedCallback(long callbackAddr);
    /**
     * Native callback invoked when the ad has been opened.
     */
    public static native void onAdOpenedCallback(long callbackAddr);
    /**
     * All-zero insets mean no extra margin on any side.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }
}
