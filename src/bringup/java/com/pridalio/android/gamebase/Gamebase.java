package com.pridalio.android.gamebase;

import android.app.Activity;

/**
 * Bring-up scaffold (see README): the facade calls that the kickout handler and purchase make,
 * answered by the modules in the build (no login and no logout before auth is in). Deleted when the
 * real Gamebase is in the build.
 */
public class Gamebase {
    public static String getUserID() {
        return AuthModule.getInstance().getUserId();
    }

    public static String getAccessToken() {
        return AuthModule.getInstance().getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return AuthModule.getInstance().getLastLoggedInProvider();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    public static void logout(final Activity activity, final GamebaseCallback callback) {
    }
}
