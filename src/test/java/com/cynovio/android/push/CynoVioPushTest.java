package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cynovio.android.CynoVioCore;
import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServerZone;
import com.cynovio.android.push.fcm.FirebasePushInitProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Token registration as a game runs it: the push token API is the stand-in server, the token comes
 * from the Firebase stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CynoVioPushTest {
    private static final StandInServer server = new StandInServer();
    private static final String APP_KEY = "push-app-key";

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        // Set before any provider runs; logs go to the same server so the REGISTER log can be
        // checked.
        System.setProperty("cynovio.push.url", server.url());
        System.setProperty("cynovio.logger.url", server.url());
        System.setProperty("cynovio.event.appkey", "event-app-key");
    }

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Robolectric.setupContentProvider(FirebasePushInitProvider.class);
        // The user ID set before initialize is the one registration reports.
        CynoVioSdk.setUserId("user-1");
        CynoVioPush.initialize("FCM", PushInitConfiguration.newBuilder(app, APP_KEY)
                .setServerZone(ServerZone.ALPHA).setLanguageCode("ko").build());
    }

    /**
     * Shared with CynoVioPushErrorTest: up to 200 rounds of idling the main looper and sleeping 50
     * ms.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Fails unless the callback reports success, with the error's text as the message so a failure
     * shows its code.
     */
    static PushResult register(Application app, AgreementSettings agreement) throws InterruptedException {
        AtomicReference<PushError> error = new AtomicReference<>();
        AtomicReference<PushResult> result = new AtomicReference<>();
        CynoVioPush.registerToken(app, agreement, (e, r) -> {
            result.set(r);
            error.set(e);
        });
        // The callback gets an error object even on success, so waiting on it covers both
        // outcomes.
        await(() -> error.get() != null);
        assertTrue(error.get().toString(), error.get().isSuccess());
        return result.get();
    }

    private static String firebaseToken() {
        // Reads the result without waiting, which needs the token task to be complete already.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void registerTokenRegistersTheFirebaseTokenWithTheAgreementAndStoresIt() throws Exception {
        // Notifications and advertisements are allowed; night advertisements keep their default of
        // false.
        PushResult result = register(app, AgreementSettings.newBuilder(true).setAllowAdvertisements(true).build());

        assertEquals(firebaseToken(), result.getToken());
        assertEquals("user-1", result.getUserId());
        assertEquals("ko", result.getLanguage());
        assertTrue(result.getAgreement().isAllowAdvertisements());
        assertFalse(result.getAgreement().isAllowNightAdvertisements());
        JsonObject stored = server.pushTokens(APP_KEY).get(0);
        assertEquals(firebaseToken(), stored.get("token").getAsString());
        // The server stores the notification agreement under isNotificationAgreement.
        assertTrue(stored.get("isNotificationAgreement").getAsBoolean());
        // Registering also stores the token and language on the device, where the core reads them.
        assertEquals(firebaseToken(), CynoVioCore.getInstance().getPushToken(app));
        assertEquals("ko", CynoVioCore.getInstance().getLanguage());
    }

    @Test
    public void queryTokenInfoAnswersWhatTheServerHolds() throws Exception {
        register(app, AgreementSettings.newBuilder(false).build());

        AtomicReference<PushError> error = new AtomicReference<>();
        AtomicReference<PushResult> result = new AtomicReference<>();
        CynoVioPush.queryTokenInfo(app, (e, r) -> {
            result.set(r);
            error.set(e);
        });
        await(() -> error.get() != null);

        assertTrue(error.get().isSuccess());
        assertEquals(firebaseToken(), result.get().getToken());
        // Registered with newBuilder(false), so notifications read back as not allowed.
        assertFalse(result.get().getAgreement().isAllowNotifications());
        assertNotNull(result.get().getActivatedDate());
    }

    @Test
    public void unregisterTokenRemovesItFromTheServerAndTheDevice() throws Exception {
        register(app, AgreementSettings.newBuilder(true).build());

        AtomicReference<PushError> error = new AtomicReference<>();
        AtomicReference<String> token = new AtomicReference<>();
        CynoVioPush.unregisterToken(app, (e, t) -> {
            token.set(t);
            error.set(e);
        });
        await(() -> error.get() != null);

        assertTrue(error.get().isSuccess());
        assertEquals(firebaseToken(), token.get());
        // The token is removed both from the server and from the device.
        assertTrue(server.pushTokens(APP_KEY).isEmpty());
        assertNull(CynoVioCore.getInstance().getPushToken(app));
    }

    @Test
    public void aNewFirebaseTokenReplacesTheRegisteredOne() throws Exception {
        String oldToken = register(app, AgreementSettings.newBuilder(true).build()).getToken();

        // The SDK re-registers the new token without any call from the test, so the test waits for
        // the core to hold it.
        String newToken = FirebaseMessaging.getInstance().rotateToken(app);

        await(() -> newToken.equals(CynoVioCore.getInstance().getPushToken(app)));
        assertNotEquals(oldToken, newToken);
        List<JsonObject> tokens = server.pushTokens(APP_KEY);
        // A single entry: the new token replaces the old one instead of being added.
        assertEquals(1, tokens.size());
        assertEquals(newToken, tokens.get(0).get("token").getAsString());
        // The log can arrive after the token changes, so it is waited on separately.
        await(() -> server.receivedLogs().stream().anyMatch(log -> log.get("body").getAsString().equals("REGISTER")
                && log.has("isSuccess") && newToken.equals(log.get("token").getAsString())));
    }
}
