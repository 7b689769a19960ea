package com.pridalio.android.gamebase;

/**
 * Constants here are compile-time values that other classes may inline.
 */
public final class BuildInfo {
    /**
     * Whether or not the application is debuggable.
     */
    public static final boolean DEBUG = false;
    /**
     * The name of the application package.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase";

    /**
     * The version of the application.
     */
    public static final String VERSION_NAME = "2.43.0";

    /**
     * Gamebase Module name and Version.
     */
    public static final String MODULE_VERSION = "v1.3.2";

    /**
     * The build type.
     */
    public static final String BUILD_TYPE = "release";
}
