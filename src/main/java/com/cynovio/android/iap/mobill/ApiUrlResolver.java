/*
 * Picks the API base URL in order of precedence: a JVM system property, then a stored override,
 * then a fixed host chosen by server zone.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;

import java.net.MalformedURLException;
import java.net.URL;

class ApiUrlResolver {
    static URL resolveUrl(@NonNull ServerZone zone, boolean sandbox) throws MalformedURLException {
        if (System.getProperty("cynovio.iap.url") != null) return new URL(System.getProperty("cynovio.iap.url"));
        URL override = BaseUrlHolder.getBaseUrl();

        return override != null ? override : new URL(getBaseUrl(zone, sandbox));
    }

    private static String getBaseUrl(@NonNull ServerZone zone, boolean sandbox) {
        if (ServerZone.ALPHA.equals(zone)) {
            return "https://alpha-api.example";
        } else if (ServerZone.BETA.equals(zone)) {
            return "https://beta-api.example";
        } else {
            // The sandbox flag matters only here; the alpha and beta zones ignore it.
            return sandbox ? "https://sandbox-api.example" : "https://api.example";
        }
    }
}
