package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.token.TokenCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Guest, credential and token logins through AuthModule against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    /**
     * Takes alternating key, value pairs. Keys must be Strings or the cast throws, and an odd
     * count throws at i + 1.
     */
    static AuthProviderCredential credential(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new AuthProviderCredential(map);
    }

    @Test
    public void guestLoginGoesThroughTheGatewayAndAnswersTheLocalQueries() throws Exception {
        Activity activity = StandInAuth.start(false);
        List<String> told = new CopyOnWriteArrayList<>();
        auth.addAuthListener((TokenCallback) (token, provider, thirdIdPCode) -> told.add(provider + ":" + token.getUserId()));

        StandInAuth.Result<AuthToken> login = StandInAuth.<AuthToken>call(cb -> auth.loginWithProviderName(activity, "guest", null, cb));

        assertNull(login.error);
        String userId = login.data.getUserId();
        // A guest's access token is "GAMEBASE" followed by the device's guest UUID.
        String guestToken = "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
        JsonObject idPInfo = StandInAuth.lastPayload(server, "idPLogin").getAsJsonObject("idPInfo");
        assertEquals("guest", idPInfo.get("idPCode").getAsString());
        assertEquals(guestToken, idPInfo.get("accessToken").getAsString());
        assertEquals(userId, auth.getUserId());
        assertEquals(login.data.getAccessToken(), auth.getAccessToken());
        assertEquals("guest", auth.getLastLoggedInProvider());
        assertEquals(Arrays.asList("guest"), auth.getAuthMappingInfoKeyList());
        assertEquals(guestToken, auth.getProviderProfile("guest").getUserId());
        assertEquals(guestToken, auth.getProviderIdentifier("guest"));
        assertNull(auth.getBanInfo());
        assertEquals(Arrays.asList("guest:" + userId), told);

        StandInAuth.Result<AuthToken> again = StandInAuth.<AuthToken>call(cb -> auth.loginWithProviderName(activity, "guest", null, cb));
        // A second login while already logged in fails with 3201. Compare the
        // ignore_already_logged_in flag below, which allows it.
        assertEquals(3201, again.error.getCode());
    }

    @Test
    public void aCredentialLogsInWithItsIdPOrWithAGamebaseToken() throws Exception {
        Activity activity = StandInAuth.start(false);

        StandInAuth.Result<AuthToken> login = StandInAuth.<AuthToken>call(cb -> auth.login(activity,
                credential("provider_name", "twitter", "access_token", "twitter-token-1"), cb));

        assertNull(login.error);
        JsonObject idPInfo = StandInAuth.lastPayload(server, "idPLogin").getAsJsonObject("idPInfo");
        assertEquals("twitter", idPInfo.get("idPCode").getAsString());
        assertEquals("standin-twitter-client", idPInfo.get("clientId").getAsString());
        assertEquals("standin-twitter-secret", idPInfo.get("clientSecret").getAsString());
        assertEquals("twitter", auth.getLastLoggedInProvider());

        // With gamebase_access_token the login goes out as tokenLogin; the flag lets it run while
        // the user is still logged in.
        StandInAuth.Result<AuthToken> tokenLogin = StandInAuth.<AuthToken>call(cb -> auth.login(activity, credential(
                "provider_name", "twitter", "gamebase_access_token", login.data.getAccessToken(),
                "ignore_already_logged_in", true), cb));

        assertNull(tokenLogin.error);
        assertEquals(login.data.getUserId(), tokenLogin.data.getUserId());
        JsonObject tokenInfo = StandInAuth.lastPayload(server, "tokenLogin").getAsJsonObject("tokenInfo");
        assertEquals(login.data.getAccessToken(), tokenInfo.get("accessToken").getAsString());
    }

    @Test
    public void aTokenLoginAfterARestartReusesTheStoredTokenSubCodeAndExtraParams() throws Exception {
        Activity activity = StandInAuth.start(false);
        Map<String, Object> extras = new HashMap<>();
        extras.put("region", "eu");
        StandInAuth.Result<AuthToken> login = StandInAuth.<AuthToken>call(cb -> auth.login(activity, credential("provider_name",
                "twitter", "access_token", "twitter-token-2", "sub_code", "sub-1", "extra_params", extras), cb));
        assertNull(login.error);

        // Re-initializing acts like a restart: the module is logged out but keeps the stored token
        // and provider.
        auth.initialize(RuntimeEnvironment.getApplication(), false, false);
        assertFalse(auth.isLoggedIn());
        StandInAuth.Result<AuthToken> relogin = StandInAuth.<AuthToken>call(cb -> auth.loginForLastLoggedInProvider(activity, cb));

        assertNull(relogin.error);
        assertEquals(login.data.getUserId(), auth.getUserId());
        JsonObject request = StandInAuth.lastRequest(server, "tokenLogin");
        // The token login carries no access-token header; the token travels only in tokenInfo.
        assertFalse(request.getAsJsonObject("headers").has("X-TCGB-Access-Token"));
        JsonObject tokenInfo = StandInAuth.lastPayload(server, "tokenLogin").getAsJsonObject("tokenInfo");
        assertEquals("twitter", tokenInfo.get("idPCode").getAsString());
        assertEquals(login.data.getAccessToken(), tokenInfo.get("accessToken").getAsString());
        assertEquals("sub-1", tokenInfo.get("subCode").getAsString());
        assertEquals("eu", tokenInfo.getAsJsonObject("extraParams").get("region").getAsString());
    }

    @Test
    public void aFailedTokenLoginResetsWhatTheRepliesAuthPolicySays() throws Exception {
        Activity activity = StandInAuth.start(false);
        StandInAuth.Result<AuthToken> login = StandInAuth.<AuthToken>call(cb -> auth.login(activity,
                credential("provider_name", "twitter", "access_token", "twitter-token-3"), cb));
        String userId = login.data.getUserId();

        // An expired token: the policy resets the token and the last provider.
        server.expireTokens(userId);
        auth.initialize(RuntimeEnvironment.getApplication(), false, false);
        // The reply's policy clears the last provider on this failure, so the second attempt fails
        // with another code, 3103.
        assertEquals(3102, StandInAuth.<AuthToken>call(cb -> auth.loginForLastLoggedInProvider(activity, cb)).error.getCode());
        assertNull(auth.getLastLoggedInProvider());
        assertEquals(3103, StandInAuth.<AuthToken>call(cb -> auth.loginForLastLoggedInProvider(activity, cb)).error.getCode());

        // A banned member: the token goes, the last provider stays.
        StandInAuth.<AuthToken>call(cb -> auth.login(activity, credential("provider_name", "twitter", "access_token", "twitter-token-3"), cb));
        server.banUser(userId);
        auth.initialize(RuntimeEnvironment.getApplication(), false, false);
        StandInAuth.Result<AuthToken> banned = StandInAuth.<AuthToken>call(cb -> auth.loginForLastLoggedInProvider(activity, cb));
        assertEquals(7, banned.error.getCode());
        assertEquals(userId, auth.getBanInfo().userId);
        assertEquals("twitter", auth.getLastLoggedInProvider());
        // For a ban only the token was cleared, so a retry fails with 3102 while the provider
        // remains.
        assertEquals(3102, StandInAuth.<AuthToken>call(cb -> auth.loginForLastLoggedInProvider(activity, cb)).error.getCode());
    }

    @Test
    public void aBannedMemberGetsTheBanInfoAndThePopup() throws Exception {
        Activity activity = StandInAuth.start(true);
        StandInAuth.Result<AuthToken> first = StandInAuth.<AuthToken>call(cb -> auth.login(activity,
                credential("provider_name", "twitter", "access_token", "twitter-token-4"), cb));
        server.banUser(first.data.getUserId());
        auth.initialize(RuntimeEnvironment.getApplication(), false, true);

        StandInAuth.Result<AuthToken> login = new StandInAuth.Result<>();
        auth.login(activity, credential("provider_name", "twitter", "access_token", "twitter-token-4"), (token, e) -> {
            login.error = e;
            login.done = true;
        });
        StandInApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) popup.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("Banned member.") && message.contains("support@standin.invalid"));
        // The login callback is held until the popup is dismissed.
        assertFalse(login.done);

        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the callback queued by the click.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, login.error.getCode());
        assertEquals(first.data.getUserId(), auth.getBanInfo().userId);
        assertFalse(auth.isLoggedIn());
    }

    @Test
    public void launchingRefusesLoginWhileItsStatusIsNot2xx() throws Exception {
        // Restored in finally, since every test shares this server and needs a 2xx launching
        // status to log in.
        server.setLaunchingStatus(303, "Under maintenance");
        try {
            Activity activity = StandInAuth.start(false);
            // Counted before the attempt to show that the refused login sends no idPLogin.
            long idPLogins = server.gatewayRequests().stream().filter(r -> r.get("apiId").getAsString().equals("idPLogin")).count();

            StandInAuth.Result<AuthToken> login = StandInAuth.<AuthToken>call(cb -> Gamebase.login(activity, "Guest", cb));

            assertEquals(3701, login.error.getCode());
            // The launching status travels as the cause of the login error.
            assertEquals(303, ((GamebaseException) login.error.getCause()).getCode());
            assertFalse(auth.isLoggedIn());
            assertEquals(idPLogins, server.gatewayRequests().stream().filter(r -> r.get("apiId").getAsString().equals("idPLogin")).count());
        } finally {
            server.setLaunchingStatus(200, "NORMAL");
        }
    }
}
