/*
 * Holds the SDK version string as one public compile-time constant.
 */
package com.pridalio.android.gamebase;

public class SdkVersion {
    public static final String VERSION = "2.43.0";
}
