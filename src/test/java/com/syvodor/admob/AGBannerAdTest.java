package com.syvodor.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ndk.AdmobGame;

/** A banner as the native game drives it, its callbacks received by the game's native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AGBannerAdTest {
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
    public void bannerLoadsShownAtItsPositionThenHidesShowsAndGoes() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Size 2 gives 300x250, TOP_RIGHT gives END|TOP gravity, and 7 is the id every callback
        // carries.
        AGBannerAd banner = new AGBannerAd(activity, "banner-unit", 2, AGBannerAd.POSITION_TOP_RIGHT, 7);
        // The banner is added at once as the content view's last child, hidden until it loads.
        AdView view = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, view.getVisibility());

        // With true the banner shows on load, so an impression follows at once. With false, as
        // below, it waits for Show.
        banner.LoadAd(true);
        assertEquals("AGBannerAd.onAdLoadedCallback(7)\nAGBannerAd.onAdImpression(7)\n", received());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("300x250", view.getAdSize().toString());
        assertEquals(Gravity.END | Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);

        banner.Hide();
        assertEquals(View.GONE, view.getVisibility());
        banner.Show();
        assertEquals(View.VISIBLE, view.getVisibility());
        banner.Destroy();
        assertNull(view.getParent());
    }

    @Test
    public void bannerLoadedHiddenRecordsItsImpressionWhenShown() {
        AGBannerAd banner = new AGBannerAd(activity, "banner-unit", 0, 99, 8);
        banner.LoadAd(false);
        assertEquals("AGBannerAd.onAdLoadedCallback(8)\n", received());

        banner.Show();
        assertEquals("AGBannerAd.onAdImpression(8)\n", received());
    }

    @Test
    public void bannerWithoutAdUnitReportsTheFailureReason() {
        // An empty ad unit fails with code 1 "Invalid request", and the view stays GONE.
        new AGBannerAd(activity, "", 5, AGBannerAd.POSITION_BOTTOM, 9).LoadAd(true);

        assertEquals("AGBannerAd.onAdFailedToLoadCallback(9, 1, Banner Ad failed to load. Error: Invalid request)\n",
                received());
        ViewGroup content = activity.findViewById(android.R.id.content);
        AdView view = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, view.getVisibility());
    }
}
