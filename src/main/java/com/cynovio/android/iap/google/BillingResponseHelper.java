/*
 * Turns raw billing response codes into what callers see: a readable message and a code limited to
 * a fixed known set. GoogleResultMapper calls both methods with the same code when it builds a
 * Result2.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.StringUtils;

public class BillingResponseHelper {

    @NonNull
    public static String getErrorMessage(int responseCode, @Nullable String errorMessage) {
        // A non-empty debug message from the store always wins, so the fixed texts below only
        // appear when the store sent none.
        if (!StringUtils.isNullOrEmpty(errorMessage)) {
            return errorMessage;
        }

        // For example, code 7 with an empty message yields the already-owned text, and an unlisted
        // code such as 12 yields the unknown-error text.
        switch (responseCode) {
            case 0:
                return "Success.";
            case -3:
                return "Timeout communicating with service.";
            case -2:
                return "Requested feature is not supported.";
            case -1:
                return "Store service is not connected.";
            case 1:
                return "User canceled.";
            case 2:
                return "Service is unavailable.";
            case 3:
                return "API version is not supported.";
            case 4:
                return "Requested product is unavailable.";
            case 5:
                return "Developer error.";
            case 6:
                return "Fatal error during the API action.";
            case 7:
                return "Failure to purchase since product is already owned.";
            case 8:
                return "Failure to consume since product is not owned.";
            default:
                return "Unknown error.";
        }
    }

    /**
     * Known codes pass through unchanged and any other value collapses to 9999, so every
     * unrecognized code reaches callers as one value; for example, 12 becomes 9999.
     */
    public static int normalizeResponseCode(int responseCode) {
        switch (responseCode) {
            case 0:
                return 0;
            case -3:
                return -3;
            case -2:
                return -2;
            case -1:
                return -1;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            default:
                return 9999;
        }
    }

}
