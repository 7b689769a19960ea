package com.cynovio.android.push.log;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.EventLogger;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the push SDK's own events (token registration, query, unregistration) to the log
 * collector through {@link EventLogger}, under the category "cynovio-push". The log's body is the
 * event name; the message, push type, user id and token travel as fields.
 */
public final class PushEventLogger {
    /**
     * Logs at INFO level.
     */
    public static void logEnabledInfo(@NonNull Context context, @NonNull String event, @NonNull String message,
                                      @Nullable String pushType, @Nullable String uid, @Nullable String token,
                                      @Nullable Map<String, Object> params, @Nullable Throwable t) {
        logEvent(context, LogLevel.INFO, event, message, pushType, uid, token, params, t);
    }

    /**
     * Logs a token that replaces an older one, at INFO level.
     */
    public static void logOldTokenEvent(@NonNull Context context, @NonNull String event, @NonNull String message,
                                        @Nullable String pushType, @Nullable String uid, @Nullable String token,
                                        @Nullable String oldToken) {
        // A null oldToken is left out by logEvent, like any other null field.
        Map<String, Object> params = new HashMap<>();
        params.put("oldToken", oldToken);
        logEvent(context, LogLevel.INFO, event, message, pushType, uid, token, params, null);
    }

    /**
     * Here token comes before uid, the reverse of logEvent. "isSuccess" is put after data, so it
     * replaces a data entry of that name.
     */
    public static void log(@NonNull Context context, @NonNull LogLevel level, @NonNull String event, @NonNull String message,
                           @Nullable String pushType, @Nullable String token, @Nullable String uid,
                           @Nullable Map<String, String> data, boolean success) {
        Map<String, Object> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }
        params.put("isSuccess", success);
        logEvent(context, level, event, message, pushType, uid, token, params, null);
    }

    public static void logEvent(@NonNull Context context, @NonNull LogLevel level, @NonNull String event, @NonNull String message,
                                @Nullable String pushType, @Nullable String uid, @Nullable String token,
                                @Nullable Map<String, Object> params, @Nullable Throwable t) {
        // params go in first, so the fixed fields below replace params entries with the same key.
        // A null argument therefore also removes such an entry: params {"uid":"a"} with a null uid
        // logs no uid.
        Map<String, Object> fields = new HashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        fields.put("message", message);
        fields.put("pushType", pushType);
        fields.put("uid", uid);
        fields.put("token", token);
        if (t != null) {
            // The whole stack trace is sent as one string field.
            fields.put("exception", Log.getStackTraceString(t));
        }
        // Fields without a value are left out.
        fields.values().removeIf(value -> value == null);
        EventLogger.create(context).log("cynovio-push", level, event, fields);
    }
}
