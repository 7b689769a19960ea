// Stand-in for the Facebook SDK's FacebookSdk (facebook-core 16), only the members the SDK's Facebook
// adapter calls: the app id and client token the app sets, and initialization, which needs both.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "16.0.0";
    }

    public static synchronized void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static synchronized void setClientToken(String clientToken) {
        FacebookSdk.clientToken = clientToken;
    }

    /** Fails, as the SDK does, without an app id or a client token. */
    @Deprecated
    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initializing the sdk.");
        }
        if (clientToken == null || clientToken.isEmpty()) {
            throw new FacebookException("A valid Facebook client token must be set before initializing the sdk.");
        }
        applicationContext = context.getApplicationContext();
    }

    static synchronized String getApplicationId() {
        return applicationId;
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
