package com.pridalio.android.gamebase.push.toastpush;

/**
 * Version string of the push module, equal to the build config versions.
 */
public class ToastPushVersion {
    public static final String VERSION_NAME = "2.43.0";
}
