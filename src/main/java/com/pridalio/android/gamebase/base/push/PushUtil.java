/*
 * Static helpers for the push code: reading the app's display label, checking whether any screen
 * is on, and measuring a string's length in UTF-8 bytes. getAppName returns an empty string and
 * getUtf8ByteLength returns 0 when their work cannot be done, and each helper logs its result.
 */
package com.pridalio.android.gamebase.base.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;

public class PushUtil {
    private static final String TAG = "PushUtil";

    /**
     * Get Application name.
     */
    public static String getAppName(Context context) {

        Logger.v(TAG, "getAppName()");

        // Returned unchanged when the package lookup throws, so callers get an empty name instead
        // of an exception.
        String ApplicationName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
            ApplicationName = charSequence.toString();
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }

        Logger.v(TAG, "getAppName() returns : " + ApplicationName);

        return ApplicationName;
    }

    /**
     * Check if screen is on.
     */
    public static boolean isScreenOn(@NonNull Context context) {

        // From API 20 on, each display's state is checked; older devices use
        // PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            boolean bIsScreenOn = false;

            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = displayManager.getDisplays();

            for (Display display : displays) {
                // Any state other than STATE_OFF counts as on, including the doze states, and one
                // such display is enough.
                if (display.getState() != Display.STATE_OFF) {
                    Logger.v(TAG, "isScreenOn() returns : STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND");
                    bIsScreenOn = true;
                    break;
                }
            }

            if (!bIsScreenOn) {
                Logger.v(TAG, "isScreenOn() returns : STATE_OFF");
            }

            return bIsScreenOn;

        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            @SuppressWarnings("deprecation")
            boolean isScreenOn = powerManager.isScreenOn();

            Logger.v(TAG, "isScreenOn() returns : " + isScreenOn);

            return isScreenOn;
        }
    }

    /**
     * Get length in byte of UTF8 Text.
     */
    public static int getUtf8ByteLength(String text) {
        int byteLength = 0;

        if (text != null) {
            try {
                // For example "aé" gives 3, since 'a' takes one byte and 'é' two; null gives 0.
                byteLength = text.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                Logger.e(TAG, e.toString(), e);
            }
        }

        Logger.v(TAG, "getByteOfUTF8Text() returns : " + byteLength);

        return byteLength;
    }
}
