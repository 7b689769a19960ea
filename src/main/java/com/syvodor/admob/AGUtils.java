package com.syvodor.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Logging, error reasons and ad sizes shared by the wrapper's classes.
 */
public class AGUtils {
    /**
     * Every message shares this tag, so a single logcat filter shows all wrapper output.
     */
    private static final String TAG = "AdmobGoodies";

    public static void logMethodCall(Class<?> clazz, String method) {
        Log.d(TAG, clazz.getSimpleName() + "." + method);
    }

    public static void logMethodCall(Class<?> clazz, String method, String details) {
        Log.d(TAG, clazz.getSimpleName() + "." + method + ": " + details);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * @param errorCode one of the AdRequest.ERROR_CODE_* values.
     * @return a readable reason for the error code.
     */
    public static String getErrorReason(int errorCode) {
        // An unlisted code still yields text that keeps the number, for example "Unknown error 7".
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "Unknown error " + errorCode;
        }
    }

    /**
     * @param adSizeType 0 = banner, 1 = large banner, 2 = medium rectangle, 3 = full banner,
     *                   4 = leaderboard, 5 = anchored adaptive banner as wide as the screen,
     *                   any other value = banner.
     */
    public static AdSize getAdSize(int adSizeType, Activity activity) {
        // Only case 5 reads activity, so the other sizes accept a null activity.
        switch (adSizeType) {
            case 1:
                return AdSize.LARGE_BANNER;
            case 2:
                return AdSize.MEDIUM_RECTANGLE;
            case 3:
                return AdSize.FULL_BANNER;
            case 4:
                return AdSize.LEADERBOARD;
            case 5:
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Pixels are divided by density to get width in dp, and the cast truncates. For
                // example, 1080 px at density 2.625 gives 411 dp.
                int width = (int) (metrics.widthPixels / metrics.density);
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
            default:
                return AdSize.BANNER;
        }
    }
}
