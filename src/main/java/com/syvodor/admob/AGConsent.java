package com.syvodor.admob;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Provides access to a limited subset of {@link ConsentInformation} and
 * {@link ConsentForm} methods, with results reported through native callbacks.
 */
public class AGConsent {
    /**
     * See {@link ConsentInformation#getConsentStatus()} for details.
     *
     * @return the consent status, or 0 if no consent information has been requested yet.
     *         Use {@link #requestConsentInfoUpdate} to request the
     *         latest consent info status.
     */
    public static int getConsentStatus() {
        // Returns 0 until a consent info update has been requested at least once.
        int result = 0;
        if (consentInfo != null) {
            result =  consentInfo.getConsentStatus();
        }

        return result;
    }
    /**
     * See {@link ConsentInformation#getConsentType()} for details.
     *
     * @return the consent type, or 0 if no consent information has been requested yet.
     */
    public static int getConsentType() {
        int result = 0;
        if (consentInfo != null) {
            result = consentInfo.getConsentType();
        }

        return result;
    }
    /**
     * Must be called after {@link #requestConsentInfoUpdate} once an info update
     * has succeeded.
     * Loads the consent form and shows it once it has loaded.
     *
     * <p>If no consent information is available or no form is available at the time of the
     * call, a form error is reported instead.
     *
     * @param activity context for rendering the consent UI.
     */
    public static void loadAndShowConsentForm(final Activity activity) {
        // Checked on the calling thread, and in that case the error code 1 callback also runs
        // there, not on the UI thread. Form availability is only known after a successful info
        // update.
        if (consentInfo == null || !consentInfo.isConsentFormAvailable()) {
            onFormError(1, "Consent form is not available");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(final ConsentForm consentForm) {
                        // The show call is posted to the UI thread again, whichever thread
                        // delivers the load result.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError formError) {
                                        // A null error means a normal dismissal, so exactly one
                                        // native callback runs per dismissal.
                                        if (formError != null) {
                                            onFormError(formError.getErrorCode(), formError.getMessage());
                                        } else {
                                            onFormDismissed();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Load failures use the same native callback as show errors, so the native
                        // side cannot tell them apart.
                        onFormError(formError.getErrorCode(), formError.getMessage());
                    }
                });
            }
        });
    }
    /**
     * Native callback invoked when the consent form has been dismissed without an error.
     */
    public static native void onFormDismissed();
    /**
     * Native callback invoked when the consent form could not be loaded, shown or
     * was dismissed with an error.
     *
     * @param errorCode        The code associated with the error.
     * @param errorDescription A description of the error message.
     */
    public static native void onFormError(int errorCode, String errorDescription);
    /**
     * Requests the current consent info state from the server and stores the
     * consent information for later calls.
     *
     * @param activity       context for rendering the consent UI.
     * @param consentRequest A {@link ConsentRequestParameters} instance built with the
     *                       desired request settings.
     */
    private static void requestConsentInfoUpdate(final Activity activity,
                                                 ConsentRequestParameters consentRequest) {
        // Stored before the update completes, so the getters may return the previous status until
        // onConsentInfoUpdate fires.
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(activity,
                                            consentRequest,
                                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                                @Override
                                                public void onConsentInfoUpdateSuccess() {
                                                    onConsentInfoUpdate();
                                                }
                                            },
                                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                                @Override
                                                public void onConsentInfoUpdateFailure(
                                                    FormError formError) {
                                                    onConsentInfoUpdateError(formError.getErrorCode(),
                                                                             formError.getMessage());
                                                }
                                            });
    }
    /**
     * Requests the current consent info state from the server using debug settings.
     *
     * @param activity        context for rendering the consent UI.
     * @param testDeviceIds   An array of hashed test device IDs.
     * @param debugGeography  true to debug as inside the EEA, false to debug as outside the EEA.
     */
    public static void requestConsentInfoUpdateDebug(final Activity activity,
                                                     String[] testDeviceIds,
                                                     boolean debugGeography) {
        ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings.Builder(activity);
        // 1 = debug geography EEA, 2 = debug geography outside the EEA
        debugSettingsBuilder.setDebugGeography((debugGeography ?
                                           1 :
                                           2)
                                       );

        // A null array throws here, and an empty array adds no test devices.
        for (String deviceId: testDeviceIds) {
            debugSettingsBuilder.addTestDeviceHashedId(deviceId);
        }

        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        params.setConsentDebugSettings(debugSettingsBuilder.build());
        // The debug path does not set the under-age tag.
        requestConsentInfoUpdate(activity, params.build());
    }
    /**
     * Resets the stored consent information, if any has been requested.
     */
    public static void resetConsentInfo() {
        if (consentInfo != null) {
            // The reference is kept after reset, so the getters keep reading from it instead of
            // returning 0.
            consentInfo.reset();
        }
    }
    /**
     * Requests the current consent info state from the server.
     *
     * @param activity        context for rendering the consent UI.
     * @param underAgeOfConsent Set to true if under age of consent, false otherwise.
     */
    public static void requestConsentInfoUpdate(final Activity activity,
                                                 boolean underAgeOfConsent) {
        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        // Only the under-age tag is set; no debug settings are applied on this path.
        params.setTagForUnderAgeOfConsent(underAgeOfConsent);
        requestConsentInfoUpdate(activity, params.build());
    }
    /**
     * Native callback invoked when the consent information update has succeeded.
     */
    public static native void onConsentInfoUpdate();
    /**
     * Native callback invoked when the consent information update has failed.
     *
     * @param errorCode        The code associated with the error.
     * @param errorDescription A description of the error message.
     */
    public static native void onConsentInfoUpdateError(
            int errorCode,
            String errorDescription
    );
    /**
     * Private instance of {@link ConsentInformation}.
     */
    private static ConsentInformation consentInfo;
}
