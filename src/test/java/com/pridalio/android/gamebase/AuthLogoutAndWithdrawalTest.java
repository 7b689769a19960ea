package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.token.TokenCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** Logout, the logged-out path, withdrawal and temporary withdrawal against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AuthLogoutAndWithdrawalTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        Activity activity = StandInAuth.start(false);
        AuthToken token = StandInAuth.login(activity, "twitter", "twitter-logout");
        List<String> told = new CopyOnWriteArrayList<>();
        // The list is thread-safe so the check below holds whichever thread runs the listener.
        // Logout must notify it exactly once, with neither a provider nor a user id.
        auth.addAuthListener((TokenCallback) (t, provider, thirdIdPCode) -> told.add(provider + ":" + t.getUserId()));

        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));

        // The server's logout request has to name the user that was logged in.
        JsonObject parameters = StandInAuth.lastRequest(server, "logout").getAsJsonObject("parameters");
        assertEquals(token.getUserId(), parameters.get("userId").getAsString());
        assertFalse(auth.isLoggedIn());
        assertEquals("[null:null]", told.toString());
        // After logout, neither the last provider nor the old session's gamebase access token logs
        // in again. Both fail with 3102.
        assertEquals(3102, StandInAuth.<AuthToken>call(cb -> auth.loginForLastLoggedInProvider(activity, cb)).error.getCode());
        assertEquals(3102, StandInAuth.<AuthToken>call(cb -> auth.login(activity, AuthLoginTest.credential(
                "provider_name", "twitter", "gamebase_access_token", token.getAccessToken()), cb)).error.getCode());
        // A second logout with no session fails with code 2 instead of succeeding again.
        assertEquals(2, StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)).getCode());
    }

    @Test
    public void aLogoutThatSkipsTheIdPLogoutStillEndsTheSessionOnTheServer() throws Exception {
        Activity activity = StandInAuth.start(false);
        AuthToken token = StandInAuth.login(activity, "twitter", "twitter-skip-idp-logout");

        // skip_idp_logout only skips the IdP side. The server logout still carries the user id.
        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, Map.of("skip_idp_logout", true), cb)));

        assertEquals(token.getUserId(), StandInAuth.lastRequest(server, "logout")
                .getAsJsonObject("parameters").get("userId").getAsString());
        assertFalse(auth.isLoggedIn());
    }

    @Test
    public void theHeartbeatsInvalidTokenAnswerLogsOutAndTellsTheEventHandlers() throws Exception {
        Activity activity = StandInAuth.start(false);
        AuthToken token = StandInAuth.login(activity, "twitter", "twitter-heartbeat");
        List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        GamebaseEventHandlerManager.addHandler(events::add);
        // Expiring the tokens first makes the heartbeat's next answer report the token as invalid.
        server.expireTokens(token.getUserId());

        CoreDataModule heartbeat = CoreDataModule.getInstance();
        heartbeat.initialize(WebSocketManager.getInstance(), Executors.newScheduledThreadPool(1), DeviceInfo.getInstance());
        auth.addAuthListener(heartbeat);
        // This starts the heartbeat as if a login had just been received.
        heartbeat.onTokenReceived(token, "twitter", null);
        // Wait for both the event and the logged-out state, since either may come first.
        StandInApp.await(() -> !events.isEmpty() && !auth.isLoggedIn());

        assertFalse(auth.isLoggedIn());
        assertEquals("loggedOut", events.get(0).category);
        JSONObject data = new JSONObject(events.get(0).data);
        assertEquals(GamebaseError.newErrorMessage(3011), data.getString("message"));
        // The error sits as a JSON string inside the extras string, so it is parsed twice.
        assertEquals(3011, new JSONObject(new JSONObject(data.getString("extras")).getString("error")).getInt("code"));
        // Without this, the singleton's heartbeat would keep running into later tests.
        heartbeat.reset();
    }

    @Test
    public void withdrawalRemovesTheMember() throws Exception {
        Activity activity = StandInAuth.start(false);
        AuthToken token = StandInAuth.login(activity, "twitter", "twitter-withdraw");

        assertNull(StandInAuth.callPlain(cb -> auth.withdraw(activity, cb)));

        assertEquals(token.getUserId(), StandInAuth.lastRequest(server, "withdraw")
                .getAsJsonObject("parameters").get("userId").getAsString());
        assertFalse(auth.isLoggedIn());
        // Logging in again with the same twitter account makes a new member, so the withdrawn one
        // is gone.
        assertNotEquals(token.getUserId(), StandInAuth.login(activity, "twitter", "twitter-withdraw").getUserId());
    }

    @Test
    public void aTemporaryWithdrawalIsRequestedOnceAndCancelled() throws Exception {
        Activity activity = StandInAuth.start(false);
        // Without a login the request fails with 2.
        assertEquals(2, StandInAuth.<TemporaryWithdrawalInfo>call(auth::requestTemporaryWithdrawal).error.getCode());
        StandInAuth.login(activity, "twitter", "twitter-temporary");

        StandInAuth.Result<TemporaryWithdrawalInfo> request = StandInAuth.call(auth::requestTemporaryWithdrawal);

        assertNull(request.error);
        assertTrue(request.data.getGracePeriodDate() > System.currentTimeMillis());
        // A second request while one is pending fails with 3602, and a second cancel fails with
        // 3603.
        assertEquals(3602, StandInAuth.<TemporaryWithdrawalInfo>call(auth::requestTemporaryWithdrawal).error.getCode());
        assertNull(StandInAuth.callPlain(auth::cancelTemporaryWithdrawal));
        assertEquals(3603, StandInAuth.callPlain(auth::cancelTemporaryWithdrawal).getCode());
    }
}
