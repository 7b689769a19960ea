/*
 * Puts static argument guards in front of the ToastLoggerBridge.INSTANCE singleton. Each method
 * checks its inputs in a fixed order. The first failing check writes a warning through Logger and
 * returns without calling the bridge. Input that passes every check is forwarded unchanged, except
 * that user-field maps are adjusted in log.
 */
package com.pridalio.android.gamebase.toastlogger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.crash.UserInfo;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.HashMap;
import java.util.Map;

public class ToastLoggerNullChecker {

    private static final String TAG = "GamebaseToastLoggerNullChecker";

    /**
     * The checks run in order: context, then configuration, then app key. Only the first failure
     * is reported.
     */
    public static void initialize(final Context context, final LoggerConfiguration loggerConfiguration) {
        if (context == null) {
            Logger.w(TAG, "initialize() failed : context is null");
            return;
        }

        if (loggerConfiguration == null) {
            Logger.w(TAG, "initialize() failed : loggerConfiguration is null");
            return;
        }

        String appKey = loggerConfiguration.getAppKey();
        // Both null and "" are rejected, but a whitespace-only key such as " " passes through to
        // the bridge.
        if (appKey == null || appKey.equals("")) {
            Logger.w(TAG, "initialize() failed : appKey is not exist.");
            return;
        }

        ToastLoggerBridge.INSTANCE.initialize(context, loggerConfiguration);
    }

    /**
     * logLevel must be non-null, because even the failure warning calls getName() on it.
     */
    public static void log(@NonNull final com.cynovio.android.logger.LogLevel logLevel, final String message, final Map<String, String> userFields) {
        if (message == null || message.equals("")) {
            Logger.w(TAG, "log(" + logLevel.getName() + ") failed : message is null");
            return;
        }

        ToastLoggerBridge toastLogger = ToastLoggerBridge.INSTANCE;
        // A null map is replaced with a new empty HashMap, so the bridge always receives a map.
        if (userFields == null) {
            toastLogger.log(logLevel, message, new HashMap<String, String>());
        } else if (userFields.containsKey(null) || userFields.containsValue(null)) {
            // null 키는 버리고 null 값은 "null" 문자열로 바꾼다.
            Map<String, String> hashMap = new HashMap<String, String>();

            // For example, {null:"a", "k":null, "x":"y"} becomes {"k":"null", "x":"y"}.
            for (String key : userFields.keySet()) {
                if (key == null) {
                    continue;
                }

                String value = userFields.get(key);
                if (value == null) {
                    value = "null";
                }

                hashMap.put(key, value);
            }

            toastLogger.log(logLevel, message, hashMap);
        } else {
            // A map with no null key or value is passed on as the same instance, without a copy.
            toastLogger.log(logLevel, message, userFields);
        }
    }

    /**
     * The message is built with String.format, so "%d items" with args 3 gives "3 items". The
     * bridge always gets an empty user-field map on this path.
     */
    public static void logFormatted(@NonNull final com.cynovio.android.logger.LogLevel logLevel, final String format, final Object... args) {
        if (format == null) {
            Logger.w(TAG, "log(" + logLevel.getName() + ") failed : format is null");
            return;
        }

        try {
            String message = String.format(format, args);
            ToastLoggerBridge.INSTANCE.log(logLevel, message, new HashMap<String, String>());
        } catch (Exception e) {
            // Any exception from String.format, such as a mismatched format, is caught here, so
            // nothing is logged through the bridge for that call.
            e.printStackTrace();
            Logger.w(TAG, "log(" + logLevel.getName() + ") failed. Exception occurred from String.format(...) : " + e.getMessage());
        }
    }

    /**
     * A null listener is rejected, so this wrapper never passes null to the bridge.
     */
    public static void setLoggerListener(final LoggerListener listener) {
        if (listener == null) {
            Logger.w(TAG, "setLoggerListener() failed : listener is null");
            return;
        }

        ToastLoggerBridge.INSTANCE.setLoggerListener(listener);
    }

    public static void setCrashListener(final UserInfo listener) {
        if (listener == null) {
            Logger.w(TAG, "setCrashListener() failed : listener is null");
            return;
        }

        ToastLoggerBridge.INSTANCE.setCrashListener(listener);
    }

    /**
     * An empty field name and a null value are both rejected. Any non-null value object is
     * forwarded as is.
     */
    public static void setUserField(final String field, final Object value) {
        if (field == null) {
            Logger.w(TAG, "setUserField() failed : field is null");
            return;
        }
        if (field.equals("")) {
            Logger.w(TAG, "setUserField() failed : field is empty");
            return;
        }
        if (value == null) {
            Logger.w(TAG, "setUserField() failed : value is null");
            return;
        }

        ToastLoggerBridge.INSTANCE.setUserField(field, value);
    }
}
