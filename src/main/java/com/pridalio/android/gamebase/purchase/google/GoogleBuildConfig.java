/*
 * Compile-time constants giving this library module's package name, build type, debug flag and
 * version name.
 */
package com.pridalio.android.gamebase.purchase.google;

public final class GoogleBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.gg";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.43.0";
}
