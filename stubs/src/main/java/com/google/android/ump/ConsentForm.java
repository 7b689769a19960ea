package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for UMP's ConsentForm (1.x). Shown, the user consents to personalized ads (status
 * obtained, type personalized) and closes the form; the dismissal is posted to the main thread.
 */
public class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /**
     * Displays nothing, unlike UMP, which shows the form in the activity.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        consentInformation.consentStatus = ConsentInformation.STATUS_OBTAINED;
        consentInformation.consentType = 2;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
