/*
 * Puts static argument guards in front of GamebaseToastPush calls, with the push object passed in
 * by the caller. A null push object is reported as NOT_INITIALIZED, and a missing argument as
 * INVALID_PARAMETER. In every method the arguments are checked before the push object, so a call
 * with both a null activity and a null push object reports INVALID_PARAMETER. Callbacks are
 * optional for registration, where errors are silently dropped without one. Query methods require
 * a callback and only log a warning when it is null. getNotificationOptions reports failure by
 * returning null.
 */
package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

public class ToastPushNullChecker {

    private static final String TAG = "GamebaseToastPushNullChecker";
    /**
     * The domain given to every GamebaseError built in this class.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker";
    /**
     * Error codes paired with DOMAIN: NOT_INITIALIZED for a null toastPush, INVALID_PARAMETER for
     * a missing argument.
     */
    private static final int NOT_INITIALIZED = 1;
    private static final int INVALID_PARAMETER = 3;

    /**
     * With a null callback, each failure below returns silently with no log line.
     */
    public static void registerPush(final GamebaseToastPush toastPush,
                                     final Activity activity,
                                     final PushConfiguration configuration,
                                     final GamebaseCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "registerPush() failed : activity is null"));
            }
            return;
        }

        if (configuration == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "registerPush() failed : pushConfiguration is null"));
            }
            return;
        }

        // The push object is checked last, so argument errors take precedence over the
        // not-initialized error.
        if (toastPush == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, NOT_INITIALIZED));
            }
            return;
        }

        // Plain registration passes null notification options to registerPush.
        toastPush.registerPush(activity, configuration, null, callback);
    }

    /**
     * The error messages here still read "registerPush() failed", so the method name alone does
     * not tell the two paths apart in logs.
     */
    public static void registerPushWithOptions(final GamebaseToastPush toastPush,
                                               final Activity activity,
                                               final PushConfiguration configuration,
                                               final GamebaseNotificationOptions notificationOptions,
                                               final GamebaseCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "registerPush() failed : activity is null"));
            }
            return;
        }

        if (configuration == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "registerPush() failed : pushConfiguration is null"));
            }
            return;
        }

        // Unlike registerPush, options are required here and null is rejected rather than
        // forwarded.
        if (notificationOptions == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "registerPush() failed : notificationOptions is null"));
            }
            return;
        }

        if (toastPush == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, NOT_INITIALIZED));
            }
            return;
        }

        toastPush.registerPush(activity, configuration, notificationOptions, callback);
    }

    /**
     * The callback is checked first because every other failure is reported through it, with null
     * as the data.
     */
    public static void queryPush(final GamebaseToastPush toastPush, final Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
        if (callback == null) {
            Logger.w(TAG, "queryPush() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "queryPush() failed : activity is null"));
            return;
        }

        if (toastPush == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, NOT_INITIALIZED));
            return;
        }

        toastPush.queryPush(activity, callback);
    }

    public static void queryNotificationAllowed(final GamebaseToastPush toastPush,
                                                 final Context context,
                                                 final GamebaseDataCallback<Boolean> callback) {
        if (callback == null) {
            Logger.w(TAG, "queryNotificationAllowed() failed : callback is null");
            return;
        }

        if (context == null) {
            // Unlike the other queries, failures here deliver Boolean.FALSE instead of null, so
            // the callback always gets a non-null Boolean.
            callback.onCallback(Boolean.FALSE, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "queryNotificationAllowed() failed : context is null"));
            return;
        }

        if (toastPush == null) {
            callback.onCallback(Boolean.FALSE, GamebaseError.newError(DOMAIN, NOT_INITIALIZED));
            return;
        }

        // Delegates to checkNotificationsEnabled, which has a different name from this wrapper.
        toastPush.checkNotificationsEnabled(context, callback);
    }

    /**
     * Follows the same pattern as queryPush: the callback is required, errors come with null data,
     * and arguments are checked before toastPush.
     */
    public static void queryTokenInfo(final GamebaseToastPush toastPush,
                                       final Activity activity,
                                       final GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        if (callback == null) {
            Logger.w(TAG, "queryTokenInfo() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "queryTokenInfo() failed : activity is null"));
            return;
        }

        if (toastPush == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, NOT_INITIALIZED));
            return;
        }

        toastPush.queryTokenInfo(activity, callback);
    }

    /**
     * There is no callback here, so both failures only log a warning and return null.
     */
    public static GamebaseNotificationOptions getNotificationOptions(final GamebaseToastPush toastPush,
                                                                      Context context) {
        if (context == null) {
            Logger.w(TAG, "getNotificationOptions() failed : context is null");
            return null;
        }

        if (toastPush == null) {
            Logger.w(TAG, "getNotificationOptions() failed : NOT_INITIALIZED");
            return null;
        }

        // An Activity is swapped for its application context. Any other Context, such as a
        // Service, is passed through unchanged.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        return toastPush.getNotificationOptions(context);
    }
}
