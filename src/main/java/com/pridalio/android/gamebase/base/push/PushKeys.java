/*
 * Holds the key strings for push values: the app key, user id, activity name and analytics URL.
 */
package com.pridalio.android.gamebase.base.push;

public class PushKeys {
    // application
    public static final String APP_KEY = "appKey";

    // activity
    public static final String USER_ID = "uid";
    public static final String ACTIVITY_NAME = "activity";

    public static final String ANALYTICS_URL = "analytics_url";
}
