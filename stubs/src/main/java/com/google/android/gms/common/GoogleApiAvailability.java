// Stand-in for Google Play services' GoogleApiAvailability (play-services-base 18), only the error dialog
// the SDK's Google adapter shows when Play services cannot connect.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** A dialog that tells the error; the request code is for the resolution it would start. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Ignores requestCode; the real dialog can start resolutions.
        return new AlertDialog.Builder(activity)
                .setMessage(GoogleApiAvailabilityLight.getInstance().getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
