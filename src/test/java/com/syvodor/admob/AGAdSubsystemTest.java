package com.syvodor.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The ad subsystem as the native game calls it: initialization, the ad inspector and the app-wide settings. */
@RunWith(RobolectricTestRunner.class)
public class AGAdSubsystemTest {
    private static List<String> logs() {
        // Run posted main-thread callbacks first, or their log lines are not there yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("AdmobGoodies").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void initializeLogsEveryAdapterState() {
        AGAdSubsystem.Initialize(Robolectric.buildActivity(Activity.class).setup().get());

        assertTrue(logs().stream().anyMatch(m -> m.startsWith("Adapter name: com.google.android.gms.ads.MobileAds, "
                + "Description: Ready, Latency: ") && m.endsWith("Initialization state: READY")));
    }

    @Test
    public void adInspectorOpensOnlyForTestDevices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty configuration drops any test device set before, so the first open fails with
        // code 2 "Not in test mode.". After SetTestDevice the second one opens and closes.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        AGAdSubsystem.OpenAdInspector(activity);
        AGAdSubsystem.SetTestDevice(new String[] {"TEST-DEVICE"});
        AGAdSubsystem.OpenAdInspector(activity);

        List<String> closed = logs().stream().filter(m -> m.startsWith("AGAdSubsystem.onAdInspectorClosed"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList(
                "AGAdSubsystem.onAdInspectorClosed: { Code: 2, Message: Not in test mode., Domain: com.google.android.gms.ads }",
                "AGAdSubsystem.onAdInspectorClosed: Error will be non-null if ad inspector closed due to an error."),
                closed);
    }

    @Test
    public void ratingAndTagsKeepEachOtherWhileTestDevicesStartAfresh() {
        AGAdSubsystem.SetTestDevice(new String[] {"A", "B"});
        AGAdSubsystem.RequestSetTagForChildDirectedTreatment(1);
        AGAdSubsystem.RequestSetTagForUnderAgeOfConsent(0);
        String[] ratings = new String[5];
        // Values 0 to 3 give G, PG, T and MA; 4 gives G again, the same as 0.
        for (int value = 0; value < 5; value++) {
            AGAdSubsystem.RequestSetMaxAdContentRating(value);
            ratings[value] = MobileAds.getRequestConfiguration().getMaxAdContentRating();
        }
        RequestConfiguration kept = MobileAds.getRequestConfiguration();
        // The rating and tag setters kept A and B. SetTestDevice starts from an empty
        // configuration: rating "" and the child tag -1, unspecified.
        AGAdSubsystem.SetTestDevice(new String[] {"C"});
        RequestConfiguration fresh = MobileAds.getRequestConfiguration();

        assertEquals(Arrays.asList("G", "PG", "T", "MA", "G"), Arrays.asList(ratings));
        assertEquals(Arrays.asList("A", "B"), kept.getTestDeviceIds());
        assertEquals(1, kept.getTagForChildDirectedTreatment());
        assertEquals(0, kept.getTagForUnderAgeOfConsent());
        assertEquals(Collections.singletonList("C"), fresh.getTestDeviceIds());
        assertEquals("", fresh.getMaxAdContentRating());
        assertEquals(-1, fresh.getTagForChildDirectedTreatment());
    }

    @Test
    public void nonPersonalizedRequestsCarryNpaUntilEnabledAgain() {
        AGAdSubsystem.EnablePersonalizedAds(false);
        // Non-personalized requests carry npa "1" in the AdMobAdapter extras. Enabling again
        // removes the extras bundle entirely, hence null.
        String npa = AGAdSubsystem.getDefaultAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
        AGAdSubsystem.EnablePersonalizedAds(true);

        assertEquals("1", npa);
        assertNull(AGAdSubsystem.getDefaultAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
