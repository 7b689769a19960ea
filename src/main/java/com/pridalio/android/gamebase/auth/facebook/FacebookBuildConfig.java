/*
 * Build constants for the Facebook adapter; FacebookAuthProvider reports VERSION_NAME as its
 * adapter version.
 */
package com.pridalio.android.gamebase.auth.facebook;

public final class FacebookBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.auth.facebook";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.43.0";
}
