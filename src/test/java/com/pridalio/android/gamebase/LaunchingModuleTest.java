package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingFailListener;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Launching info and status from the stand-in gateway, and the "launching" observer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingModuleTest extends StandInServerTest {

    /**
     * infos gets an entry even when the info is null, so waiting on it works for failures too.
     */
    private static final class Result {
        final List<LaunchingInfo> infos = new CopyOnWriteArrayList<>();
        final List<GamebaseException> errors = new CopyOnWriteArrayList<>();
    }

    private static Result startLaunching(LaunchingModule launching) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result result = new Result();
        launching.startLaunching(activity, (info, e) -> {
            result.infos.add(info);
            if (e != null) result.errors.add(e);
        });
        StandInApp.await(() -> !result.infos.isEmpty());
        return result;
    }

    @Test
    public void fetchesLaunchingInfoAndNoticesAChangedStatus() throws Exception {
        StandInApp.startApp();
        LaunchingModule launching = LaunchingModule.getInstance();
        launching.initialize(false);
        List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // The launching observer is registered on DeviceInfo. The thread each message arrives on
        // is recorded as well.
        DeviceInfo.getInstance().addObserver(message -> {
            observed.add(message);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        });

        Result result = startLaunching(launching);
        LaunchingInfo info = result.infos.get(0);
        assertTrue(result.errors.isEmpty());
        assertEquals(200, info.getStatus().getCode());
        assertEquals("standin-iap-appkey", launching.getAppKey("iap"));
        assertEquals("standin-push-appkey", info.getAppKey("push"));
        assertEquals("standin-stability-appkey", info.getTcgbClient().getStability().getAppKey());
        assertEquals("en", info.getDefaultLanguageCodeFromLaunching());
        assertEquals(GamebaseSystemInfo.getInstance().getDeviceLanguageCode(), info.getDeviceLanguageCodeFromLaunching());
        assertTrue(info.getIdpInfo().containsKey("guest"));
        assertEquals(server.url() + "/gamebase", info.getGamebaseUrl());
        assertFalse(info.hasNoticeInfo());
        assertNull(info.getMaintenanceInfo());
        assertFalse(launching.isSandbox());

        server.setLaunchingStatus(303, "Under maintenance");
        // Coming to the foreground makes the module fetch the launching status again, which now
        // answers 303.
        SdkTrackerManager.getInstance().onEnterForeground();
        StandInApp.await(() -> !observed.isEmpty() && launching.getLaunchingStatusCode() == 303);

        assertEquals("launching", observed.get(0).type);
        assertEquals(303, observed.get(0).data.get("code"));
        assertEquals("Under maintenance", observed.get(0).data.get("message"));
        // Observers are called on the main thread.
        assertTrue(onMainThread.get(0));
        assertEquals(303, launching.getLaunchingStatusCode());
        assertNotNull(launching.getLaunchingInfo().getMaintenanceInfo());
        // Releasing the singleton keeps it from running into the next test.
        launching.release();
    }

    @Test
    public void aFailedLaunchingReachesTheCallbackAndTheFailListeners() throws Exception {
        StandInApp.startApp();
        // The web socket points at an address the request cannot reach, so launching fails.
        WebSocketManager.getInstance().initialize("ws://127.0.0.1:1/lh", null);
        LaunchingModule launching = LaunchingModule.getInstance();
        launching.initialize(false);
        List<GamebaseException> failures = new CopyOnWriteArrayList<>();
        launching.addListener((LaunchingFailListener) failures::add);

        Result result = startLaunching(launching);

        // On failure the callback gets a null info plus the error, and the fail listeners get the
        // same code.
        assertNull(result.infos.get(0));
        assertEquals(110, result.errors.get(0).getCode());
        assertEquals(110, failures.get(0).getCode());
        assertNull(launching.getLaunchingInfo());
        launching.release();
    }
}
