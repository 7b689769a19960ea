package com.pridalio.android.gamebase;

import android.app.Activity;

/**
 * Bring-up scaffold (see README): the facade calls that the kickout handler makes, answered by the
 * modules in the build (no login and no logout before auth is in). Deleted when the real Gamebase
 * is in the build.
 */
public class Gamebase {
    public static String getUserID() {
        return AuthModule.getInstance().getUserId();
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    public static void logout(final Activity activity, final GamebaseCallback callback) {
    }
}
