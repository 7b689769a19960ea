package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts one of the SDK's screens over the game for a result, with its extras and the color it lays
 * over the game (extra {@link #BACKGROUND_COLOR}).
 */
public final class ActivityLauncher {
    public static final String BACKGROUND_COLOR = "backgroundColor";

    public static void launchActivity(Activity activity, Class<? extends Activity> activityClass, int backgroundColor, Bundle extras, int requestCode) {
        final Intent intent = new Intent(activity, activityClass);
        intent.putExtras(extras);
        // Set after the extras, so this value wins over any backgroundColor key they carry; the
        // result comes back to activity's onActivityResult with requestCode.
        intent.putExtra(BACKGROUND_COLOR, backgroundColor);
        activity.startActivityForResult(intent, requestCode);
    }
}
