package com.cynovio.android.push.token;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;

/**
 * The base URL of the push token API and the push analytics API for each zone. The hosts are not
 * known here; the JVM property "cynovio.push.url" points them at a server of the caller's choice.
 */
public final class PushApiUrls {
    @NonNull
    public static String getBaseUrl(@NonNull ServerZone zone) {
        // When set, the property wins for every zone.
        if (System.getProperty("cynovio.push.url") != null) return System.getProperty("cynovio.push.url");
        if (ServerZone.ALPHA == zone) {
            return "https://alpha-api-push.example";
        } else if (ServerZone.BETA == zone) {
            return "https://beta-api-push.example";
        } else {
            return "https://api-push.example";
        }
    }

    /**
     * The base URL of one app's resources, e.g. "https://api-push.example/push/v1/appkeys/KEY".
     */
    @NonNull
    public static String getAppUrl(@NonNull ServerZone zone, @NonNull String appKey) {
        // Uri.encode escapes "/" and other reserved characters, so "a/b" becomes "a%2Fb" and stays
        // one path segment.
        return getBaseUrl(zone) + "/push/v1/appkeys/" + Uri.encode(appKey);
    }
}
