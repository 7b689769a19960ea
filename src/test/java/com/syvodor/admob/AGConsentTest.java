package com.syvodor.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ndk.AdmobGame;

/** Consent as the native game asks for it, callbacks received by its native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AGConsentTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent state outlives a test, so it is cleared before each.
        AGConsent.resetConsentInfo();
        AdmobGame.take();
    }

    private static String received() {
        shadowOf(Looper.getMainLooper()).idle();
        return AdmobGame.take();
    }

    @Test
    public void consentIsNotRequiredAndNoFormIsShown() {
        // Status 1 is not required, so there is no form to load and the error comes through the
        // callback.
        AGConsent.requestConsentInfoUpdate(activity, false);
        assertEquals("AGConsent.onConsentInfoUpdate()\n", received());
        assertEquals(1, AGConsent.getConsentStatus());

        AGConsent.loadAndShowConsentForm(activity);
        assertEquals("AGConsent.onFormError(1, Consent form is not available)\n", received());
    }

    @Test
    public void debugEeaRequiresConsentWhichTheFormObtains() {
        // A debug EEA geography for the listed hashed device makes consent required (2). The form
        // then obtains it (3).
        AGConsent.requestConsentInfoUpdateDebug(activity, new String[] {"HASHED-ID"}, true);
        assertEquals("AGConsent.onConsentInfoUpdate()\n", received());
        assertEquals(2, AGConsent.getConsentStatus());

        AGConsent.loadAndShowConsentForm(activity);
        assertEquals("AGConsent.onFormDismissed()\n", received());
        assertEquals(3, AGConsent.getConsentStatus());
        assertEquals(2, AGConsent.getConsentType());

        // A reset returns both the status and the type to 0.
        AGConsent.resetConsentInfo();
        assertEquals(0, AGConsent.getConsentStatus());
        assertEquals(0, AGConsent.getConsentType());
    }
}
