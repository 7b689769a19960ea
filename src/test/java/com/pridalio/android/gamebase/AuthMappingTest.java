package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.idp.IdPAccounts;

/** Adding, forcing and removing IdP mappings against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AuthMappingTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    /**
     * This carries an IdP access token, unlike the gamebase_access_token credentials used to log
     * back into a member.
     */
    private static AuthProviderCredential twitter(String token) {
        return AuthLoginTest.credential("provider_name", "twitter", "access_token", token);
    }

    /**
     * Fails the test unless the login succeeds.
     */
    private AuthToken login(Activity activity, AuthProviderCredential credential) throws InterruptedException {
        StandInAuth.Result<AuthToken> login = StandInAuth.call(cb -> auth.login(activity, credential, cb));
        assertNull(login.error);
        return login.data;
    }

    /** Another member holds the twitter account; the guest member's mapping attempt gets a ticket. */
    private ForcingMappingTicket ticketFor(Activity activity, String twitterToken, String holderId) throws Exception {
        // Mapping an account that another member holds fails with 3302. The ticket is built from
        // that error and must name the holder and the IdP.
        GamebaseException error = StandInAuth.<AuthToken>call(cb ->
                auth.addMappingWithCredential(activity, twitter(twitterToken), cb)).error;
        assertEquals(3302, error.getCode());
        ForcingMappingTicket ticket = ForcingMappingTicket.from(error);
        assertEquals(holderId, ticket.mappedUserId);
        assertEquals("twitter", ticket.idPCode);
        return ticket;
    }

    /** The device's guest account is the same in every test here: each starts with a new member for it. */
    private String loginAsNewGuest(Activity activity) throws Exception {
        StandInAuth.<AuthToken>call(cb -> auth.loginWithProviderName(activity, "guest", null, cb));
        // The first guest login may reuse an existing member, so its result is ignored.
        // Withdrawing that member makes the next guest login create a fresh one.
        assertNull(StandInAuth.callPlain(cb -> auth.withdraw(activity, cb)));
        return StandInAuth.<AuthToken>call(cb -> auth.loginWithProviderName(activity, "guest", null, cb)).data.getUserId();
    }

    /**
     * Returns the holder's id and leaves a new guest session logged in, ready for the mapping
     * attempt.
     */
    private String loginAsOtherThenAsGuest(Activity activity, String twitterToken) throws Exception {
        String holderId = login(activity, twitter(twitterToken)).getUserId();
        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        loginAsNewGuest(activity);
        return holderId;
    }

    @Test
    public void aMappingIsAddedAndRemovedWithItsRules() throws Exception {
        Activity activity = StandInAuth.start(false);
        String guestUser = loginAsNewGuest(activity);
        // An IdP that launching does not configure is refused, and the next mapping may still start.
        assertEquals(3202, StandInAuth.<AuthToken>call(cb -> auth.addMappingWithCredential(activity,
                AuthLoginTest.credential("provider_name", "line", "access_token", "line-map"), cb)).error.getCode());

        StandInAuth.Result<AuthToken> added = StandInAuth.call(cb -> auth.addMappingWithCredential(activity, twitter("twitter-map-1"), cb));

        assertNull(added.error);
        // The order is guest first, then the mapped IdP.
        assertEquals(Arrays.asList("guest", "twitter"), auth.getAuthMappingInfoKeyList());
        // Mapping on a guest session makes the mapped IdP the one to log in with.
        assertEquals(guestUser, auth.getUserId());
        assertEquals("twitter", auth.getLastLoggedInProvider());
        // Guest is already mapped to one twitter account, so a second one is refused with 3303.
        assertEquals(3303, StandInAuth.<AuthToken>call(cb -> auth.addMappingWithCredential(activity, twitter("twitter-map-2"), cb)).error.getCode());
        // The guest mapping can't be removed: 3403 while twitter is still mapped, and 3402 once
        // guest is the only mapping left.
        assertEquals(3403, StandInAuth.callPlain(cb -> auth.removeMapping(activity, "guest", cb)).getCode());
        assertNull(StandInAuth.callPlain(cb -> auth.removeMapping(activity, "twitter", cb)));
        assertEquals(Arrays.asList("guest"), auth.getAuthMappingInfoKeyList());
        assertEquals(3402, StandInAuth.callPlain(cb -> auth.removeMapping(activity, "guest", cb)).getCode());
    }

    @Test
    public void anAccountAnotherMemberHoldsIsTakenOverWithTheForcingTicket() throws Exception {
        Activity activity = StandInAuth.start(false);
        String holderId = loginAsOtherThenAsGuest(activity, "twitter-held-1");

        ForcingMappingTicket ticket = ticketFor(activity, "twitter-held-1", holderId);

        // 3302 postpones the IdP logout to the next mapping with an IdP login.
        assertTrue(auth.isLogoutRequired());
        StandInAuth.Result<AuthToken> forced = StandInAuth.call(cb -> auth.addMappingForciblyWithTicket(activity, ticket, cb));
        assertNull(forced.error);
        assertEquals(Arrays.asList("guest", "twitter"), auth.getAuthMappingInfoKeyList());
        // A ticket works once. Reusing it fails with 3312.
        assertEquals(3312, StandInAuth.<AuthToken>call(cb -> auth.addMappingForciblyWithTicket(activity, ticket, cb)).error.getCode());
    }

    /**
     * The sign-in screen is run inside the call so the callback fires before call returns.
     */
    private StandInAuth.Result<AuthToken> mapWithGoogleSignIn(Activity activity) throws InterruptedException {
        return StandInAuth.call(cb -> {
            auth.addMappingWithLogin(activity, "google", null, cb);
            StandInAuth.runStartedScreen(activity);
        });
    }

    @Test
    public void aMappingWithTheIdPLoginOfTheLastLoggedInIdPOpensItsSignInScreenAfterATakeover() throws Exception {
        Activity activity = StandInAuth.start(false);
        // This google account is mapped to another member, so the guest's mapping below needs a
        // takeover.
        IdPAccounts.signInAs("google", "gale");
        StandInAuth.<AuthToken>call(cb -> {
            auth.loginWithProviderName(activity, "google", null, cb);
            StandInAuth.runStartedScreen(activity);
        });
        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        loginAsNewGuest(activity);
        ForcingMappingTicket ticket = ForcingMappingTicket.from(mapWithGoogleSignIn(activity).error);
        assertNull(StandInAuth.<AuthToken>call(cb -> auth.addMappingForciblyWithTicket(activity, ticket, cb)).error);
        assertNull(StandInAuth.callPlain(cb -> auth.removeMapping(activity, "google", cb)));
        // The takeover left the IdP logout pending. The next mapping must open the sign-in screen,
        // where this other account is picked.
        IdPAccounts.signInAs("google", "gwen");

        assertNull(mapWithGoogleSignIn(activity).error);
        assertEquals(Arrays.asList("guest", "google"), auth.getAuthMappingInfoKeyList());
    }

    @Test
    public void aForcingKeyMapsOnlyTheAccountItWasIssuedFor() throws Exception {
        Activity activity = StandInAuth.start(false);
        String holderId = loginAsOtherThenAsGuest(activity, "twitter-held-2");
        ForcingMappingTicket ticket = ticketFor(activity, "twitter-held-2", holderId);

        // A forcing key issued for one twitter account is refused with 3315 for another.
        assertEquals(3315, StandInAuth.<AuthToken>call(cb -> auth.addMappingForciblyWithCredential(activity,
                twitter("twitter-other"), ticket.forcingMappingKey, cb)).error.getCode());
        StandInAuth.Result<AuthToken> forced = StandInAuth.call(cb -> auth.addMappingForciblyWithCredential(activity,
                twitter("twitter-held-2"), ticket.forcingMappingKey, cb));

        assertNull(forced.error);
        assertEquals(Arrays.asList("guest", "twitter"), auth.getAuthMappingInfoKeyList());
    }

    @Test
    public void changeLoginWithTheTicketLogsInAsItsHolder() throws Exception {
        Activity activity = StandInAuth.start(false);
        String holderId = loginAsOtherThenAsGuest(activity, "twitter-held-3");
        ForcingMappingTicket ticket = ticketFor(activity, "twitter-held-3", holderId);

        // ignore_already_logged_in lets the ticket's IdP and access token replace the active guest
        // session.
        StandInAuth.Result<AuthToken> login = StandInAuth.call(cb -> auth.login(activity, AuthLoginTest.credential(
                "provider_name", ticket.idPCode, "gamebase_access_token", ticket.accessToken,
                "ignore_already_logged_in", true), cb));

        assertNull(login.error);
        assertEquals(holderId, auth.getUserId());
        assertEquals("twitter", auth.getLastLoggedInProvider());
        // The holder's member never had the guest mapping.
        assertFalse(auth.getAuthMappingInfoKeyList().contains("guest"));
    }
}
