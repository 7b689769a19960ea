package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for UMP's ConsentInformation (1.x, with getConsentType). An info update answers on the
 * main thread: consent is required (and a form available) only when the debug settings place the
 * device in the EEA (the stand-in device counts as a test device, as an emulator does) and the user
 * is not tagged under the age of consent; else it is not required. Consent given in the form is kept
 * until reset.
 */
public class ConsentInformation {
    static final int STATUS_NOT_REQUIRED = 1;
    static final int STATUS_REQUIRED = 2;
    static final int STATUS_OBTAINED = 3;

    int consentStatus;
    int consentType;
    private boolean formAvailable;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public int getConsentType() {
        return consentType;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        // The failure listener is never called, unlike UMP, which calls it when the update request
        // fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean eea = params.debugSettings != null && params.debugSettings.debugGeography == 1;
            formAvailable = eea && !params.tagForUnderAgeOfConsent;
            if (!formAvailable) {
                consentStatus = STATUS_NOT_REQUIRED;
            } else if (consentStatus != STATUS_OBTAINED) {
                consentStatus = STATUS_REQUIRED;
            }
            success.onConsentInfoUpdateSuccess();
        });
    }

    public void reset() {
        consentStatus = 0;
        consentType = 0;
        formAvailable = false;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
