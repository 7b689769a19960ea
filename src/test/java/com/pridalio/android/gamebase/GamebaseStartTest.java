package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.StandInAuth.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Android's app start, then the game's Gamebase.initialize, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseStartTest extends StandInServerTest {

    @Test
    public void initializeNeedsTheAppStartThenBringsUpEveryModuleAndMayRunAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before the app-start providers have run, initialize fails with 32 and leaves Gamebase
        // uninitialized.
        StandInAuth.Result<LaunchingInfo> early = call(cb -> Gamebase.initialize(activity, StandInApp.configuration(), cb));
        assertEquals(32, early.error.getCode());
        assertFalse(Gamebase.isInitialized());

        StandInApp.startProviders();
        StandInAuth.Result<LaunchingInfo> init = call(cb -> Gamebase.initialize(activity, StandInApp.configuration(), cb));
        assertNull(init.error);
        assertEquals(200, init.data.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        // The IAP app key comes from the launching answer, and the IAP module is created from it.
        assertEquals("standin-iap-appkey", Gamebase.Launching.getLaunchingInformations().getAppKey("iap"));
        assertNotNull(GamebaseCore.getInstance().getToastIap());
        assertNotNull(GamebaseCore.getInstance().getInternalReport());
        List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
        Gamebase.addObserver(observed::add);
        // A connectivity broadcast reaching the observer shows that initialize started the network
        // monitor.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInApp.await(() -> !observed.isEmpty());
        assertEquals("network", observed.get(0).type);
        assertTrue(Gamebase.Network.isConnected());

        // A second initialize succeeds too and keeps the initialized state.
        StandInAuth.Result<LaunchingInfo> again = call(cb -> Gamebase.initialize(activity, StandInApp.configuration(), cb));
        assertNull(again.error);
        assertTrue(Gamebase.isInitialized());
    }

}
