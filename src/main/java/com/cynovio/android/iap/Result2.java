/*
 * Represents the outcome of an operation as an integer code, a message and an optional cause, with
 * code 0 alone meaning success. messageForCode supplies the standard text for each known code, and
 * toJson, toJsonString and toString render the same three values.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Result2 {
    private final int code;
    private final String message;
    private final Throwable cause;

    public Result2(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Each call returns a new instance, unlike the shared IapResults.success constant; both carry
     * code 0.
     */
    public static Result2 success() {
        return new Result2(0, "Success.");
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Any nonzero code counts as failure, negative ones included, e.g. -1 and 9999 both do.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt drops a null cause, so a result without one serialises to just code and message;
        // a non-null cause is put as the Throwable object itself.
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapResult: " + toJsonString();
    }

    /**
     * Shortcut with a null cause, used by IapResults.create and by success().
     */
    public Result2(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * Known codes fall into groups: -3 to 9, 101 to 106, 301 to 304, 501 to 505 with no case for
     * 503, and 9999. Any other value returns "Unknown error.", including 503 and the code 10 that
     * IapResults.purchasePending uses.
     */
    public static String messageForCode(int result) {
        switch (result) {
            case -3:
                return "Timeout communicating with service.";
            case -2:
                return "Requested feature is not supported.";
            case -1:
                return "Store service is not connected.";
            case 0:
                return "Success.";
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
            case 9:
                return "User ID is not registered.";

            case 101:
                return "App is not active.";
            case 102:
                return "Network not connected.";
            case 103:
                return "Failure to verify purchase.";
            case 104:
                return "Purchase already consumed.";
            case 105:
                return "Purchase already refunded.";
            case 106:
                return "Purchase limit exceeded.";

            case 301:
                return "OneStore service is not logged in.";
            case 302:
                return "OneStore service is not updated or installed.";
            case 303:
                return "Abnormal purchase request.";
            case 304:
                return "Purchase request failed.";

            case 501:
                return "Galaxy service is not logged in.";
            case 502:
                return "Galaxy service is not updated or installed.";
            case 504:
                return "Galaxy purchase failed.";
            case 505:
                return "Galaxy service denied.";

            case 9999:
                return "Undefined error.";
            default:
                return "Unknown error.";
        }
    }
}
