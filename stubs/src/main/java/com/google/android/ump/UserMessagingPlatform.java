package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's User Messaging Platform entry point (UMP 1.x, not served), only the members
 * com.syvodor.admob calls: one consent information per process, and a consent form that loads when
 * the last info update made one available.
 */
public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consentInformation.isConsentFormAvailable()) {
                success.onConsentFormLoadSuccess(new ConsentForm(consentInformation));
            } else {
                failure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
