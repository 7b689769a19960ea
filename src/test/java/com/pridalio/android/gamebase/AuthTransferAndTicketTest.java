package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.shortterm.ShortTermTicketIssuerKt;
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Transfer accounts and short-term tickets against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AuthTransferAndTicketTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    @Test
    public void aTransferAccountIsIssuedQueriedAndRenewed() throws Exception {
        Activity activity = StandInAuth.start(false);
        // Without a login this fails with 2. Logged in with no transfer account issued yet, it
        // fails with 3046.
        assertEquals(2, StandInAuth.<TransferAccountInfo>call(auth::askTransferAccount).error.getCode());
        StandInAuth.login(activity, "twitter", "twitter-transfer-1");
        assertEquals(3046, StandInAuth.<TransferAccountInfo>call(auth::askTransferAccount).error.getCode());

        // Only issuing returns the password. The query below returns the id alone.
        TransferAccountInfo issued = StandInAuth.<TransferAccountInfo>call(auth::askTransferAccountWithToken).data;
        TransferAccountInfo queried = StandInAuth.<TransferAccountInfo>call(auth::askTransferAccount).data;
        // AUTO renewal of the password keeps the id and changes the password. MANUAL with
        // ID_PASSWORD sets both as given.
        TransferAccountInfo renewed = StandInAuth.<TransferAccountInfo>call(cb -> auth.renewTransferAccount(
                new TransferAccountRenewConfiguration(RenewalModeType.AUTO, RenewalTargetType.PASSWORD, null, null), cb)).data;
        TransferAccountInfo chosen = StandInAuth.<TransferAccountInfo>call(cb -> auth.renewTransferAccount(
                new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, "MYID", "secret"), cb)).data;

        assertEquals(issued.getAccountId(), queried.getAccountId());
        assertNull(queried.getAccountPassword());
        assertEquals(issued.getAccountId(), renewed.getAccountId());
        assertNotEquals(issued.getAccountPassword(), renewed.getAccountPassword());
        assertEquals("MYID", chosen.getAccountId());
        assertEquals("secret", chosen.getAccountPassword());
    }

    @Test
    public void aGuestDeviceLogsInWithAnotherMembersTransferAccount() throws Exception {
        Activity activity = StandInAuth.start(false);
        AuthToken owner = StandInAuth.login(activity, "twitter", "twitter-transfer-2");
        TransferAccountInfo account = StandInAuth.<TransferAccountInfo>call(auth::askTransferAccountWithToken).data;
        // A transfer is refused with 9 while a member is logged in.
        assertEquals(9, StandInAuth.<AuthToken>call(cb -> auth.transferAccountWithIdPLogin(account.getAccountId(),
                account.getAccountPassword(), cb)).error.getCode());
        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        // The transfer is made from a guest session. This login's result is not checked.
        StandInAuth.<AuthToken>call(cb -> auth.loginWithProviderName(activity, "guest", null, cb));

        assertEquals(3044, StandInAuth.<AuthToken>call(cb -> auth.transferAccountWithIdPLogin(account.getAccountId(),
                "wrong", cb)).error.getCode());
        StandInAuth.Result<AuthToken> transfer = StandInAuth.call(cb -> auth.transferAccountWithIdPLogin(
                account.getAccountId(), account.getAccountPassword(), cb));

        assertNull(transfer.error);
        // The session becomes the owner's member, the last provider stays guest, and the owner
        // gains the guest mapping.
        assertEquals(owner.getUserId(), auth.getUserId());
        assertEquals("guest", auth.getLastLoggedInProvider());
        assertTrue(auth.getAuthMappingInfoKeyList().contains("guest"));
        // The IdP access token sent is "GAMEBASE" followed by the device's guest UUID.
        assertEquals("GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID(), StandInAuth
                .lastPayload(server, "transferAccountWithIdPLogin").getAsJsonObject("idPInfo").get("accessToken").getAsString());
    }

    /**
     * runBlocking returns Object, hence the cast. issueTicket uses the current session, and
     * issueTicketByInfo uses the user id in info.
     */
    @SuppressWarnings("unchecked")
    private static Pair<String, GamebaseException> ticket(boolean loggedIn, ShortTermsTicketRequestInfo info) throws Exception {
        return (Pair<String, GamebaseException>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> loggedIn
                ? ShortTermTicketIssuerKt.issueTicket(WebSocketManager.getInstance(), info, continuation)
                : ShortTermTicketIssuerKt.issueTicketByInfo(WebSocketManager.getInstance(), info, continuation));
    }

    @Test
    public void aShortTermTicketIsIssuedWithAndWithoutLogin() throws Exception {
        Activity activity = StandInAuth.start(false);
        String userId = StandInAuth.login(activity, "twitter", "twitter-ticket").getUserId();

        Pair<String, GamebaseException> withLogin = ticket(true, new ShortTermsTicketRequestInfo(userId, "openContact", 600));

        assertNull(withLogin.getSecond());
        assertEquals(userId, server.shortTermTicketUser(withLogin.getFirst()));
        // A requested lifetime of 600 goes out to the server as 300.
        assertEquals(300, StandInAuth.lastRequest(server, "issueShortTermTicket")
                .getAsJsonObject("parameters").get("expiresIn").getAsInt());

        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        // Without a login, the ticket is still issued for the user id given, even with a lifetime
        // of 0.
        Pair<String, GamebaseException> withoutLogin = ticket(false, new ShortTermsTicketRequestInfo(userId, "openContact", 0));
        assertEquals(userId, server.shortTermTicketUser(withoutLogin.getFirst()));
        // After logout, issuing from the session fails with 3011. An unknown user id fails with
        // 3003.
        assertEquals(3011, ticket(true, new ShortTermsTicketRequestInfo(userId, "openContact", 60)).getSecond().getCode());
        assertEquals(3003, ticket(false, new ShortTermsTicketRequestInfo("nobody", "openContact", 60)).getSecond().getCode());
    }
}
