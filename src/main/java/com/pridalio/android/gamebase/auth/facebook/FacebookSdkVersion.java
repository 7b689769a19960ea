package com.pridalio.android.gamebase.auth.facebook;

/**
 * Holds a version name.
 */
public class FacebookSdkVersion {
    /**
     * Must be kept in step with FacebookBuildConfig.VERSION_NAME, which getAdapterVersion reports.
     */
    public static final String VERSION_NAME = "2.43.0";
}
