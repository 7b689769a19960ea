package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.callback.TermsCallback;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContentDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The terms view, query and update through GamebaseTerms against the stand-in gateway and its terms page. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    /** The terms module as GamebaseCore's initialize makes it (from the stored update) and tells it launching and tokens. */
    private GamebaseTerms startTerms(Activity activity) {
        // Built from the stored sequence, version and update payload (-1 and null when none), so a
        // second call plays a restart and sees what the first stored.
        GamebaseTerms terms = new GamebaseTerms(WebSocketManager.getInstance(), PreferencesUtil.getEncryptedInt("terms_sequence", -1),
                PreferencesUtil.getEncryptedString("terms_version", null), PreferencesUtil.getEncryptedString("terms_update_payload", null));
        terms.onLaunchingInfoUpdate(LaunchingModule.getInstance().getLaunchingInfo());
        // As an auth listener it sends a stored update on login; tests that restart remove the old
        // instance first, so only one sends.
        auth.addAuthListener(terms);
        return terms;
    }

    private static GamebaseQueryTermsResult query(GamebaseTerms terms) throws InterruptedException {
        StandInAuth.Result<GamebaseQueryTermsResult> result = StandInAuth.call(terms::queryTerms);
        assertNull(result.error);
        return result.data;
    }

    private static boolean agreed(GamebaseQueryTermsResult result, int termsContentSeq) {
        for (GamebaseTermsContentDetail content : result.getContents()) {
            if (content.getTermsContentSeq() == termsContentSeq) {
                return content.getAgreed();
            }
        }
        // A sequence missing from the result fails the test instead of counting as not agreed.
        throw new AssertionError("no content " + termsContentSeq);
    }

    /** The href of the terms page's link with the text, as the user taps it. */
    private static String link(String pageUrl, String text) throws Exception {
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The text goes into the pattern unescaped, so it must hold no regex characters.
        Matcher matcher = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(html);
        assertTrue(html, matcher.find());
        // The page writes & in the href as &amp;; the tapped URL needs it back as &.
        return matcher.group(1).replace("&amp;", "&");
    }

    private static long updatesSent() {
        // Counts every updateTerms the server saw since the class began, so only differences are
        // meaningful.
        return server.gatewayRequests().stream().filter(r -> "updateTerms".equals(r.get("apiId").getAsString())).count();
    }

    private static boolean tap(Dialog popup, String url) {
        WebView webView = popup.getWindow().getDecorView().findViewById(R.id.webview);
        // True means the terms view's client handled the tapped link itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theTermsViewShowsThePageAndItsAgreementIsSentAndAnswered() throws Exception {
        Activity activity = StandInAuth.start(false);
        GamebaseTerms terms = startTerms(activity);
        String userId = StandInAuth.loginAsGuest(activity).getUserId();
        StandInAuth.Result<GamebaseDataContainer> shown = new StandInAuth.Result<>();

        terms.showTermsView(activity, GamebaseTermsConfiguration.newBuilder().enableFixedFontSize(true).build(), (data, e) -> {
            shown.data = data;
            shown.error = e;
            shown.done = true;
        });
        // The popup is created and shown through the main looper.
        StandInApp.settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(terms.isWebViewShowing());
        WebView webView = popup.getWindow().getDecorView().findViewById(R.id.webview);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.url() + "/terms", pageUrl);
        // A 286 dp height in pixels, truncated: density 2.0 gives 572.
        assertEquals((int) (286 * activity.getResources().getDisplayMetrics().density), popup.getWindow().getAttributes().height);
        // A fixed font size keeps the text zoom at 100.
        assertEquals(100, webView.getSettings().getTextZoom());

        assertTrue(tap(popup, link(pageUrl, "Agree to all")));
        // Both the callback and the view's closing are waited for, since either may come first.
        StandInApp.await(() -> shown.done && !terms.isWebViewShowing());

        assertNull(shown.error);
        JSONObject result = new JSONObject(shown.data.getData());
        assertTrue(result.getBoolean("isTermsUIOpened"));
        assertEquals("ALL", result.getString("agreePush"));
        JSONObject push = result.getJSONObject("pushConfiguration");
        assertTrue(push.getBoolean("pushEnabled") && push.getBoolean("adAgreement") && push.getBoolean("adAgreementNight"));
        assertFalse(popup.isShowing());
        JsonObject update = StandInAuth.lastRequest(server, "updateTerms");
        assertEquals(userId, update.getAsJsonObject("parameters").get("userId").getAsString());
        GamebaseQueryTermsResult queried = query(terms);
        // Agree to all marks contents 1011 and 1013 agreed.
        assertTrue(agreed(queried, 1011) && agreed(queried, 1013));

        // Agreed now (the page said showtermsflag=false): the view stays closed unless forced.
        StandInAuth.Result<GamebaseDataContainer> again = StandInAuth.call(cb -> terms.showTermsView(activity, null, cb));
        // Without a configuration the view is not forced, and after agreeing it does not open.
        assertFalse(new JSONObject(again.data.getData()).getBoolean("isTermsUIOpened"));
        GamebaseTermsConfiguration forced = GamebaseTermsConfiguration.newBuilder().setForceShow(true).build();
        terms.showTermsView(activity, forced, null);
        StandInApp.settle();
        assertTrue(terms.isWebViewShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandInAuth.Result<GamebaseDataContainer> twice = StandInAuth.call(cb -> terms.showTermsView(activity, forced, cb));
        // A second forced show while the view is open fails with 6925.
        assertEquals(6925, twice.error.getCode());
    }

    @Test
    public void queryTermsTellsTheContentsAndUpdateTermsKeepsTheAgreements() throws Exception {
        Activity activity = StandInAuth.start(false);
        GamebaseTerms terms = startTerms(activity);
        // Querying works before any login.
        GamebaseQueryTermsResult before = query(terms);
        assertEquals(101, before.getTermsSeq());
        assertEquals("1.0.0", before.getTermsVersion());
        assertEquals(3, before.getContents().size());
        assertFalse(agreed(before, 1011));
        StandInAuth.loginAsGuest(activity);

        List<GamebaseTermsContent> contents = Arrays.asList(new GamebaseTermsContent(1011, true), new GamebaseTermsContent(1013, false));
        assertNull(StandInAuth.callPlain(cb -> terms.updateTerms(101, "1.0.0", contents, cb)));
        GamebaseQueryTermsResult after = query(terms);
        assertTrue(agreed(after, 1011));
        assertFalse(agreed(after, 1013));

        // A sequence and version the server does not have are refused with 6923.
        GamebaseException unregistered = StandInAuth.callPlain(cb -> terms.updateTerms(99, "0.9", contents, cb));
        assertEquals(6923, unregistered.getCode());
    }

    @Test
    public void anUpdateWhileLoggedOutIsStoredAndSentWithTheNextLoginEvenAfterARestart() throws Exception {
        Activity activity = StandInAuth.start(false);
        GamebaseTerms beforeRestart = startTerms(activity);
        List<GamebaseTermsContent> contents = Arrays.asList(new GamebaseTermsContent(1012, true));
        // While logged out an update is only stored: the request count stays the same and the
        // sequence 101 is kept.
        long sent = updatesSent();
        assertNull(StandInAuth.callPlain(cb -> beforeRestart.updateTerms(101, "1.0.0", contents, cb)));
        assertEquals(101, PreferencesUtil.getEncryptedInt("terms_sequence", -1));
        assertEquals(sent, updatesSent());
        auth.removeAuthListener(beforeRestart);

        GamebaseTerms terms = startTerms(activity);
        String userId = StandInAuth.loginAsGuest(activity).getUserId();
        // The stored payload is removed once sent, so its absence means the login sent it.
        StandInApp.await(() -> PreferencesUtil.getEncryptedString("terms_update_payload", null) == null);

        assertEquals(userId, StandInAuth.lastRequest(server, "updateTerms").getAsJsonObject("parameters").get("userId").getAsString());
        assertTrue(agreed(query(terms), 1012));
        // After sending, the sequence is back to its default while the version stays.
        assertEquals(-1, PreferencesUtil.getEncryptedInt("terms_sequence", -1));
        assertEquals("1.0.0", PreferencesUtil.getEncryptedString("terms_version", null));
    }

    @Test
    public void aStoredUpdateTheGatewayRefusesIsDroppedAndToldToTheTermsListeners() throws Exception {
        Activity activity = StandInAuth.start(false);
        GamebaseTerms beforeRestart = startTerms(activity);
        // 99 is not a registered sequence either, but logged out the update is only stored, so it
        // reports no error yet.
        assertNull(StandInAuth.callPlain(cb -> beforeRestart.updateTerms(77, "0.7", Arrays.asList(new GamebaseTermsContent(1011, true)), cb)));
        auth.removeAuthListener(beforeRestart);

        GamebaseTerms terms = startTerms(activity);
        List<GamebaseException> told = new CopyOnWriteArrayList<>();
        // The cast picks the TermsCallback overload of addListener.
        terms.addListener((TermsCallback) (termsSeq, version, payload, e) -> told.add(e));
        StandInAuth.loginAsGuest(activity);
        StandInApp.await(() -> !told.isEmpty());

        // The gateway's refusal at login reaches the listeners, and the stored payload and version
        // are both removed.
        assertEquals(6923, told.get(0).getCode());
        assertNull(PreferencesUtil.getEncryptedString("terms_update_payload", null));
        assertNull(PreferencesUtil.getEncryptedString("terms_version", null));
    }
}
