package com.syvodor.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.ndk.AdmobGame;

/** Interstitial and app open ads as the native game drives them, callbacks received by its native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AGFullScreenAdsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobGame.take();
    }

    private static String received() {
        shadowOf(Looper.getMainLooper()).idle();
        return AdmobGame.take();
    }

    @Test
    public void interstitialLoadsShowsOnceAndCloses() {
        AGInterstitialAd ad = new AGInterstitialAd(activity, "interstitial-unit", 11);
        ad.LoadAd();
        assertEquals("AGInterstitialAd.onAdLoadedCallback(11)\n", received());
        assertTrue(ad.IsLoaded());

        ad.Show();
        // One Show uses up the ad: it reads unloaded at once, before the callbacks run.
        assertFalse(ad.IsLoaded());
        assertEquals("AGInterstitialAd.onAdOpenedCallback(11)\nAGInterstitialAd.onAdClosedCallback(11)\n", received());
        // A second Show fails through the callback with code 0 rather than throwing.
        ad.Show();
        assertEquals("AGInterstitialAd.onAdFailedToShowCallback(11, 0, Ad not loaded. Ad must be loaded before "
                + "being shown.)\n", received());
    }

    @Test
    public void interstitialWithoutAdUnitFailsToLoad() {
        AGInterstitialAd ad = new AGInterstitialAd(activity, "", 12);
        ad.LoadAd();

        assertEquals("AGInterstitialAd.onAdFailedToLoadCallback(12, 1, Interstitial Ad failed to load. Error: "
                + "Invalid request)\n", received());
        assertFalse(ad.IsLoaded());
    }

    @Test
    public void appOpenAdLoadsShowsOnceAndCloses() {
        AGAppOpenAd ad = new AGAppOpenAd(activity, "app-open-unit", 21);
        assertFalse(ad.IsLoaded());
        ad.LoadAd();
        assertEquals("AGAppOpenAd.onAdLoadedCallback(21)\n", received());
        assertTrue(ad.IsLoaded());

        ad.Show();
        assertEquals("AGAppOpenAd.onAdOpenedCallback(21)\nAGAppOpenAd.onAdClosedCallback(21)\n", received());
        assertFalse(ad.IsLoaded());
    }

    @Test
    public void appOpenAdCountsAsLoadedForFourHours() throws Exception {
        AGAppOpenAd ad = new AGAppOpenAd(activity, "app-open-unit", 22);
        ad.LoadAd();
        received();
        // loadTime is private. Renaming it breaks this test through reflection.
        Field loadTime = AGAppOpenAd.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);

        // 12,600,000 ms is 3.5 h, still within the 4 h limit of 14,400,000 ms. One millisecond
        // past that limit reads unloaded.
        loadTime.setLong(ad, System.currentTimeMillis() - 12_600_000L);
        assertTrue(ad.IsLoaded());
        loadTime.setLong(ad, System.currentTimeMillis() - 14_400_001L);
        assertFalse(ad.IsLoaded());
    }
}
