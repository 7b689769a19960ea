package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdInspectorError (22.x): why the ad inspector closed. */
public class AdInspectorError extends AdError {
    public static final int ERROR_CODE_NOT_IN_TEST_MODE = 2;

    public AdInspectorError(int code, String message) {
        super(code, message, "com.google.android.gms.ads");
    }
}
