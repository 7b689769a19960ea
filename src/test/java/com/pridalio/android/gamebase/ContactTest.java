package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.contact.ContactConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The customer service page through GamebaseContact and the web view's opencontact scheme, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends StandInServerTest {
    /**
     * Fetches the page over HTTP, so the server's rendering proves the ticket resolved.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the browser web view the activity asked for, as Android would. */
    private static GamebaseWebViewActivity startedBrowser(Activity activity) throws InterruptedException {
        // The browser starts only after the ticket is issued, so wait for the start request.
        StandInApp.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup().get();
    }

    private static String loaded(Activity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void openContactShowsTheCustomerServicePageThatKnowsTheUserByItsTicket() throws Exception {
        Activity activity = StandInAuth.start(false);
        String userId = StandInAuth.loginAsGuest(activity).getUserId();
        List<GamebaseException> closes = new CopyOnWriteArrayList<>();

        GamebaseCore.getInstance().getContact().openContact(activity, ContactConfiguration.newBuilder().setUserName("Sir Hero").build(), closes::add);
        GamebaseWebViewActivity browser = startedBrowser(activity);
        Uri url = Uri.parse(loaded(browser));
        // Compares the URL without its query, which is checked parameter by parameter.
        assertEquals(server.url() + "/cs", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("openContact", url.getQueryParameter("purpose"));
        assertEquals(userId, url.getQueryParameter("userId"));
        assertEquals("Sir Hero", url.getQueryParameter("userName"));
        assertEquals("1.0.0", url.getQueryParameter("clientVersion"));
        // The ticket must resolve on the server to the logged-in user.
        assertEquals(userId, server.shortTermTicketUser(url.getQueryParameter("ticket")));
        assertTrue(page(url.toString()).contains("Signed in as " + userId));

        GamebaseException duplicated = StandInAuth.callPlain(cb -> GamebaseCore.getInstance().getContact().openContact(activity, ContactConfiguration.newBuilder().build(), cb));
        // A second open while the page is still shown fails with 6913.
        assertEquals(6913, duplicated.getCode());

        browser.findViewById(R.id.close_button).performClick();
        // Lets the close finish the activity and set its result before that result is handed back.
        ShadowLooper.idleMainLooper();
        Gamebase.onActivityResult(38290, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        StandInApp.await(() -> !closes.isEmpty());
        // Exactly one close was reported, with no error.
        assertEquals(Collections.singletonList(null), closes);
    }

    @Test
    public void theContactUrlCarriesTheConfigurationAndNoTicketWithoutALogin() throws Exception {
        StandInAuth.start(false);
        // The additional URL is appended to the path, parameters must survive encoding ("&"
        // included), and extra data goes out as JSON.
        ContactConfiguration configuration = ContactConfiguration.newBuilder().setAdditionalURL("/faq")
                .setAdditionalParameters(Collections.singletonMap("topic", "pay & refund"))
                .setExtraData(Collections.singletonMap("server", "eu-1")).build();

        StandInAuth.Result<String> result = StandInAuth.call(cb -> GamebaseCore.getInstance().getContact().requestContactURL(configuration, cb));

        assertNull(result.error);
        Uri url = Uri.parse(result.data);
        assertEquals(server.url() + "/cs/faq", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("pay & refund", url.getQueryParameter("topic"));
        assertEquals("{\"server\":\"eu-1\"}", url.getQueryParameter("extraData"));
        assertNull(url.getQueryParameter("ticket"));
        assertTrue(page(result.data).contains("Not signed in"));
    }

    @Test
    public void withoutACustomerServiceUrlOrATicketTheContactFails() throws Exception {
        Activity activity = StandInAuth.start(false);
        GamebaseContact unlaunched = new GamebaseContact(WebSocketManager.getInstance());
        // A contact not taken from the launched core has no customer service URL and fails with
        // 6911.
        assertEquals(6911, StandInAuth.<String>call(cb -> unlaunched.requestContactURL(ContactConfiguration.newBuilder().build(), cb)).error.getCode());

        // With expired tokens the ticket can't be issued, so the request fails with 6912 instead
        // of returning a URL without a ticket.
        server.expireTokens(StandInAuth.loginAsGuest(activity).getUserId());
        StandInAuth.Result<String> noTicket = StandInAuth.call(cb -> GamebaseCore.getInstance().getContact().requestContactURL(ContactConfiguration.newBuilder().build(), cb));
        assertEquals(6912, noTicket.error.getCode());
    }

    @Test
    public void thePagesOpenContactSchemeLoadsTheCustomerServicePageWithATicketOrTheFallback() throws Exception {
        Activity activity = StandInAuth.start(false);
        Gamebase.WebView.showWebView(activity, server.url() + "/news");
        GamebaseWebViewActivity browser = startedBrowser(activity);
        WebView webView = browser.findViewById(R.id.webview);

        // The scheme is consumed by the client. Without a login it loads the bare customer service
        // URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://opencontact?type=loadurl"));
        StandInApp.await(() -> loaded(browser).startsWith(server.url() + "/cs"));
        assertEquals(server.url() + "/cs", loaded(browser));

        String userId = StandInAuth.loginAsGuest(activity).getUserId();
        // After a login the page gets a ticket, and the scheme's userName is passed on decoded.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://opencontact?type=loadurl&userName=Sir%20Hero"));
        StandInApp.await(() -> loaded(browser).contains("ticket="));
        Uri url = Uri.parse(loaded(browser));
        assertEquals(userId, server.shortTermTicketUser(url.getQueryParameter("ticket")));
        assertEquals("Sir Hero", url.getQueryParameter("userName"));
    }
}
