package com.pridalio.android.gamebase;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Bring-up scaffold (see README): the facade calls that the files in the build make, answered by
 * the modules in the build (Gamebase.logout, the kickout handler's, does nothing until the facade
 * joins). Deleted when the real Gamebase is in the build.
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

    public static boolean isSuccess(@Nullable final GamebaseException exception) {
        return GamebaseError.isSuccess(exception);
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    public static void logout(final Activity activity, final GamebaseCallback callback) {
    }

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingModule.getInstance().getLaunchingInfo();
        }
    }
}
