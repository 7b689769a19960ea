/*
 * Compile-time build constants for this module: a release build with debugging off.
 */
package com.pridalio.android.gamebase.auth.appleid;

public final class AppleIdBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.auth.appleid";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.43.0";
}
