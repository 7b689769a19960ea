package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.ServerZone;
import com.cynovio.android.push.storage.PushPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * The error codes of the token calls against the stand-in push token API.
 */
@RunWith(RobolectricTestRunner.class)
public class CynoVioPushErrorTest {
    private static final StandInServer server = new StandInServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        System.setProperty("cynovio.push.url", server.url());
    }

    private static PushError query(Application app) throws InterruptedException {
        AtomicReference<PushError> error = new AtomicReference<>();
        AtomicReference<PushResult> result = new AtomicReference<>();
        CynoVioPush.queryTokenInfo(app, (e, r) -> {
            result.set(r);
            error.set(e);
        });
        // The callback sets the error even on failure, while the result stays null.
        CynoVioPushTest.await(() -> error.get() != null);
        assertNull(result.get());
        return error.get();
    }

    @Test
    public void callsFailWith100BeforeInitializeAnd105WithoutATokenTheServerKnows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CynoVioInitProvider.class);

        List<Integer> codes = new ArrayList<>();
        // Checked without waiting: before initialize, each call answers 100 before it returns.
        CynoVioPush.registerToken(app, AgreementSettings.getDefault(), (e, r) -> codes.add(e.getCode()));
        CynoVioPush.queryTokenInfo(app, (e, r) -> codes.add(e.getCode()));
        CynoVioPush.unregisterToken(app, (e, t) -> codes.add(e.getCode()));
        assertEquals(List.of(100, 100, 100), codes);

        CynoVioPush.initialize("FCM", PushInitConfiguration.newBuilder(app, "error-app-key").setServerZone(ServerZone.BETA).build());
        // Initialized but with no stored token, the query fails with 105.
        assertEquals(105, query(app).getCode());

        // A token stored on the device but unknown to the server still gives 105, with the
        // server's 40401 as the cause.
        PushPreferences.getInstance(app).setToken(app, "FCM", "token-the-server-never-saw");
        PushError unknown = query(app);
        assertEquals(105, unknown.getCode());
        assertEquals(40401, ((CynoVioPushException) unknown.getCause()).getCode());
    }
}
