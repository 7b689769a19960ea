/*
 * Keeps one process-wide base URL in a static field. setBaseUrl replaces it, getBaseUrl reads it
 * back, and it is null until first set.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import java.net.URL;

public class BaseUrlHolder {
    private static @Nullable
    URL baseUrl;

    public static @Nullable URL getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(@Nullable URL baseUrl) {
        BaseUrlHolder.baseUrl = baseUrl;
    }
}
