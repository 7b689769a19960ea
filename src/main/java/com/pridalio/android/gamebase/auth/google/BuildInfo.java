/*
 * Build-time constants: package name, release build type, debug flag off and version name.
 */
package com.pridalio.android.gamebase.auth.google;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.auth.google";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.43.0";
}
