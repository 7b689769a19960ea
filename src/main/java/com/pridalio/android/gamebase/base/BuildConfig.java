package com.pridalio.android.gamebase.base;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String packageName = "com.pridalio.android.gamebase.base";
  public static final String buildType = "release";
  public static final String versionName = "2.43.0";
}
