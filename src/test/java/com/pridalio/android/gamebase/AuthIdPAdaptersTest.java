package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.facebook.FacebookAuthProviderProfile;
import com.pridalio.android.gamebase.auth.google.GoogleAuthProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.idp.IdPAccounts;

/** Logins through the Google and Facebook adapters, with the sign-in stand-ins, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AuthIdPAdaptersTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    /**
     * The sign-in screen exists only once the login call has started it, so it is run after that
     * call inside the same callback.
     */
    private StandInAuth.Result<AuthToken> login(Activity activity, String idP, Map<String, Object> info) throws Exception {
        return StandInAuth.call(cb -> {
            auth.loginWithProviderName(activity, idP, info, cb);
            StandInAuth.runStartedScreen(activity);
        });
    }

    @Test
    public void googleSignInLogsInWithTheServerAuthCodeUntilLogoutOrWithdrawal() throws Exception {
        Activity activity = StandInAuth.start(false);
        IdPAccounts.signInAs("google", "gina");
        // Holds the account being signed in, whose code and id the gateway request and the lookups
        // must match.
        IdPAccounts.Account account = IdPAccounts.signingIn("google");

        StandInAuth.Result<AuthToken> login = login(activity, "google", null);

        assertNull(login.error);
        JsonObject idPInfo = StandInAuth.lastPayload(server, "idPLogin").getAsJsonObject("idPInfo");
        assertEquals("google", idPInfo.get("idPCode").getAsString());
        assertEquals("standin-google-client.apps.googleusercontent.com", idPInfo.get("clientId").getAsString());
        assertEquals(account.code, idPInfo.get("authorizationCode").getAsString());
        GoogleAuthProfile profile = (GoogleAuthProfile) auth.getProviderProfile("google");
        assertEquals("gina@google.standin.invalid", profile.getEmail());
        assertEquals(account.id, auth.getProviderIdentifier("google"));

        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        assertNull(auth.getProviderProfile("google"));
        // A fresh Google login after logout yields the same Gamebase user.
        assertEquals(login.data.getUserId(), login(activity, "google", null).data.getUserId());
        assertNull(StandInAuth.callPlain(cb -> auth.withdraw(activity, cb)));
        // Withdrawal, unlike logout, is checked here by the identifier being cleared.
        assertNull(auth.getProviderIdentifier("google"));
    }

    @Test
    public void aClosedSignInScreenCancelsTheLogin() throws Exception {
        Activity activity = StandInAuth.start(false);
        // A null account closes the sign-in screen with no account; both adapters must then fail
        // the same way.
        IdPAccounts.signInAs("google", null);
        IdPAccounts.signInAs("facebook", null);

        assertEquals(3001, login(activity, "google", null).error.getCode());
        assertEquals(3001, login(activity, "facebook", null).error.getCode());
        assertFalse(auth.isLoggedIn());
    }

    @Test
    public void facebookLoginSendsTheAccessTokenAndReadsTheProfileWithTheGrantedPermissions() throws Exception {
        Activity activity = StandInAuth.start(false);
        IdPAccounts.signInAs("facebook", "fiona");
        IdPAccounts.Account account = IdPAccounts.signingIn("facebook");

        List<String> asked = new ArrayList<>();
        StandInAuth.Result<AuthToken> login = StandInAuth.call(cb -> {
            auth.loginWithProviderName(activity, "facebook", null, cb);
            // The requested permissions are read from the screen's intent before its result is
            // delivered.
            Activity screen = StandInAuth.startedScreen(activity);
            asked.addAll(screen.getIntent().getStringArrayListExtra("permissions"));
            StandInAuth.deliverResult(screen);
        });

        assertNull(login.error);
        assertEquals(Arrays.asList("public_profile", "email"), asked);
        JsonObject idPInfo = StandInAuth.lastPayload(server, "idPLogin").getAsJsonObject("idPInfo");
        assertEquals("facebook", idPInfo.get("idPCode").getAsString());
        assertEquals("standin-facebook-app-id", idPInfo.get("clientId").getAsString());
        assertEquals(account.token, idPInfo.get("accessToken").getAsString());
        assertEquals(account.token, auth.getProviderIDP("facebook"));
        FacebookAuthProviderProfile profile = (FacebookAuthProviderProfile) auth.getProviderProfile("facebook");
        assertEquals("fiona", profile.getName());
        assertEquals("fiona@facebook.standin.invalid", profile.getEmail());

        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        assertNull(auth.getProviderIDP("facebook"));
        // Asking for public_profile alone leaves the profile without an email.
        login(activity, "facebook", Collections.singletonMap("facebook_permission", Arrays.asList("public_profile")));
        assertNull(((FacebookAuthProviderProfile) auth.getProviderProfile("facebook")).getEmail());
    }
}
