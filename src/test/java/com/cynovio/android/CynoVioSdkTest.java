package com.cynovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynovio.android.lifecycle.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioSdkTest {
    @Before
    public void startApp() {
        // Android creates the manifest's providers at app start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
    }

    @Test
    public void appStartInitializesTheSdkAndTracksActivities() {
        assertTrue(CynoVioSdk.isInitialized());
        assertEquals(RuntimeEnvironment.getApplication(), CynoVioSdk.getApplicationContext());

        // setup() runs create, start and resume, so the activity is counted and the app is in the
        // foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, ActivityTracker.getActivityCount());
        assertTrue(ActivityTracker.isForeground());

        // Foreground ends on stop, but the count drops only on destroy.
        controller.pause().stop();
        assertFalse(ActivityTracker.isForeground());
        controller.destroy();
        assertEquals(0, ActivityTracker.getActivityCount());
    }

    @Test
    public void setUserIdSendsTheUserIdChangedBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> userIds = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The id is read inside the receiver, which shows it is already set when the
                // broadcast goes out.
                userIds.add(CynoVioSdk.getUserId());
            }
        }, new IntentFilter("com.pridalio.core.USER_ID_CHANGED"));

        CynoVioSdk.setUserId("user-1");
        // LocalBroadcastManager delivers on the main looper, so idling it runs the receiver before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("user-1"), userIds);
    }
}
