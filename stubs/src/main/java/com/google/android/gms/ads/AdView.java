package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView (22.x). A load posts its result to the main
 * thread: it fails with ERROR_CODE_INVALID_REQUEST when no ad unit id is set, else the ad is
 * loaded. The impression is recorded once, the first time a loaded ad is visible and not paused.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean paused;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Real AdView throws IllegalStateException if ad size or unit id is unset; this stub reports a
     * failed load instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit ID.", "com.google.android.gms.ads"));
                return;
            }
            loaded = true;
            adListener.onAdLoaded();
            recordImpression();
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        recordImpression();
    }

    public void destroy() {
        loaded = false;
        adListener = null;
    }

    private void recordImpression() {
        if (loaded && !paused && !impressed && adListener != null && getVisibility() == VISIBLE) {
            impressed = true;
            adListener.onAdImpression();
        }
    }
}
