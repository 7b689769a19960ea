package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.StandInAuth.call;
import static com.pridalio.android.gamebase.StandInAuth.callPlain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Toast;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's Gamebase calls, from Android's app start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseTest extends StandInServerTest {

    /**
     * Login comes first and logout last. After the logout, getUserID is null.
     */
    @Test
    public void authSystemInfoAndTheGameServicesGoThroughTheFacade() throws Exception {
        Activity activity = StandInApp.startGamebase(StandInApp.configuration());
        StandInAuth.Result<AuthToken> login = call(cb -> Gamebase.login(activity, "guest", cb));
        assertNull(login.error);
        assertEquals(login.data.getUserId(), Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Gamebase.getSDKVersion(), GamebaseSystemInfo.getInstance().getSDKVersion());
        assertTrue(Gamebase.Network.isConnected());
        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());

        StandInAuth.Result<List<PurchasableItem>> items = call(cb -> Gamebase.Purchase.requestItemListAtIAPConsole(activity, cb));
        assertNull(items.error);
        assertFalse(items.data.isEmpty());
        assertNull(callPlain(cb -> Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, false), cb)));
        StandInAuth.Result<GamebasePushTokenInfo> token = call(cb -> Gamebase.Push.queryTokenInfo(activity, cb));
        assertNull(token.error);
        StandInAuth.Result<GamebaseQueryTermsResult> terms = call(cb -> Gamebase.Terms.queryTerms(activity, cb));
        assertFalse(terms.data.getContents().isEmpty());
        StandInAuth.Result<String> contact = call(cb -> Gamebase.Contact.requestContactURL(cb));
        assertTrue(contact.data.startsWith(server.url() + "/cs"));
        Gamebase.Analytics.setGameUserData(new GameUserData(3));
        // Analytics reach the server asynchronously, so the test waits for the first report and
        // then asserts that exactly one arrived.
        StandInApp.await(() -> !server.receivedAnalytics().isEmpty());
        assertEquals(1, server.receivedAnalytics().size());

        StandInAuth.Result<TemporaryWithdrawalInfo> withdrawal = call(cb -> Gamebase.TemporaryWithdrawal.requestWithdrawal(activity, cb));
        assertTrue(withdrawal.data.getGracePeriodDate() > 0);
        assertNull(callPlain(cb -> Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, cb)));
        assertNull(callPlain(cb -> Gamebase.logout(activity, cb)));
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void screensEventHandlersAndServerPushReachTheGame() throws Exception {
        Activity activity = StandInApp.startGamebase(StandInApp.configuration());
        Gamebase.WebView.showWebView(activity, server.url() + "/terms");
        assertEquals(GamebaseWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Gamebase.ImageNotice.showImageNotices(activity, null);
        // Unlike the web view checked just above, the notice screen starts only after the notice
        // info comes back, so the test waits for it.
        StandInApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ImageNoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Gamebase.Util.showToast(activity, "hello", Toast.LENGTH_SHORT);
        // The toast is posted to the main looper, so it shows only after settling.
        StandInApp.settle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // Copy-on-write lists, because the handlers may be called off the test thread while the
        // test reads the lists.
        List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        List<ServerPushEventMessage> pushes = new CopyOnWriteArrayList<>();
        Gamebase.addEventHandler(events::add);
        Gamebase.addServerPushEvent(pushes::add);
        server.sendServerPush("notice", "{\"n\":1}", false, false, false, false, null);
        // One server push reaches both the server push listener and the general event handler, so
        // the test waits for both.
        StandInApp.await(() -> !pushes.isEmpty() && !events.isEmpty());
        assertEquals("notice", pushes.get(0).type);
        assertEquals("serverPushNotice", events.get(0).category);
        // Gamebase's handlers are static, so removing them keeps this test's lists from receiving
        // later tests' events.
        Gamebase.removeAllEventHandler();
        Gamebase.removeAllServerPushEvent();
    }
}
