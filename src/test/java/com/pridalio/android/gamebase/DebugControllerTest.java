package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Debug mode and the launching log policy set the log level. */
@RunWith(RobolectricTestRunner.class)
public class DebugControllerTest {

    /**
     * Launching info carrying only forceRemoteSettings.log. The policy is spliced in unescaped.
     */
    private static LaunchingInfo launchingWithPolicy(String policy) {
        return ValueObject.fromJson("{\"status\":{\"code\":200},\"launching\":{\"tcgbClient\":{\"forceRemoteSettings\":"
                + "{\"log\":{\"policy\":\"" + policy + "\",\"reason\":\"test\"}}}}}", LaunchingInfo.class);
    }

    @Test
    public void debugModeTurnsTheDebugLogOnAndOff() {
        DebugController debug = new DebugController();
        // A SessionState must be added as a listener; it passes launching's log policy on to the
        // controller.
        debug.addListener(new SessionState());

        debug.setDebugMode(true);
        assertEquals(Log.VERBOSE, Logger.getLogLevel());
        assertTrue(GamebaseSystemInfo.getInstance().isDebugMode());

        debug.setDebugMode(false);
        // Turning debug mode off sets WARN, not whatever level was set before.
        assertEquals(Log.WARN, Logger.getLogLevel());
    }

    @Test
    public void theLaunchingPolicyOnOrOffWinsOverDebugModeAndAnUnknownOneFollowsIt() {
        DebugController debug = new DebugController();
        SessionState session = new SessionState();
        debug.addListener(session);

        session.onLaunchingInfoUpdate(launchingWithPolicy("ON"));
        debug.setDebugMode(false);
        assertEquals(Log.VERBOSE, Logger.getLogLevel());

        session.onLaunchingInfoUpdate(launchingWithPolicy("OFF"));
        debug.setDebugMode(true);
        assertEquals(Log.WARN, Logger.getLogLevel());

        // An unknown policy, and launching with no log settings, both leave the level to debug
        // mode, which is still on from the call above, so it stays VERBOSE.
        session.onLaunchingInfoUpdate(launchingWithPolicy("LOUD"));
        assertEquals(Log.VERBOSE, Logger.getLogLevel());
        session.onLaunchingInfoUpdate(ValueObject.fromJson("{\"status\":{\"code\":200}}", LaunchingInfo.class));
        assertEquals(Log.VERBOSE, Logger.getLogLevel());
    }
}
