/*
 * Exposes the adapter's version string, copied from the build-time version name.
 */
package com.pridalio.android.gamebase.auth.google;

public class AdapterInfo {

    /**
     * Adapter version
     */
    public static final String VERSION = BuildInfo.VERSION_NAME;

}
