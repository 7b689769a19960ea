package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.auth.appleid.AppleIdAuthProvider;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.idp.IdPAccounts;

/** Apple ID's login through the member web login screen and the stand-in server's login page. */
@RunWith(RobolectricTestRunner.class)
public class MemberWebViewLoginTest extends StandInServerTest {
    private final AuthModule auth = AuthModule.getInstance();

    /** Logs in with Apple ID; the user's part is played on the login screen's web view. */
    private StandInAuth.Result<AuthToken> login(Activity activity, Consumer<WebView> user) throws Exception {
        // The order is fixed: the login must start the screen before startedScreen can find it,
        // and the user's part must finish the screen, because deliverResult fails on a screen
        // still open.
        return StandInAuth.call(cb -> {
            auth.loginWithProviderName(activity, "appleid", null, cb);
            Activity screen = StandInAuth.startedScreen(activity);
            user.accept(screen.findViewById(R.id.webview));
            StandInAuth.deliverResult(screen);
        });
    }

    /** Plays the web engine: loads the screen's page and follows a redirect as the page asks. */
    private static void loadPage(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        // With redirects off, the Location goes to the screen's client through navigate, as a web
        // view would hand it over, instead of being fetched here.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isRedirect()) {
                navigate(webView, response.header("Location"));
            } else {
                // Without a redirect, the client is told the page finished, as the engine would
                // tell it.
                shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            }
        } catch (java.io.IOException e) {
            // The consumer cannot throw a checked exception, so an I/O failure fails the test
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** A navigation the page makes; the screen's client may take it over. */
    private static void navigate(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The screen's client must take the navigation over (return true); false would mean it
        // lets the web view load the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            // The request reads as a main-frame redirect with no gesture, matching one made by the
            // page rather than a tap.
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }));
    }

    @Test
    public void appleIdLogsInWithTheSessionTheLoginPageRedirectsWith() throws Exception {
        Activity activity = StandInAuth.start(false);
        IdPAccounts.signInAs("appleid", "adam");
        // A one-element array lets the lambda record the URL the screen loaded.
        String[] loaded = new String[1];

        StandInAuth.Result<AuthToken> login = login(activity, webView -> {
            loaded[0] = shadowOf(webView).getLastLoadedUrl();
            loadPage(webView);
        });

        assertNull(login.error);
        Uri page = Uri.parse(loaded[0]);
        // Only scheme, authority and path are compared; the query is checked parameter by
        // parameter below.
        assertEquals(server.url() + "/gamebase", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals("sign_in_with_apple_js", page.getQueryParameter("socialNetworkingServiceSubCode"));
        assertEquals("gamebase://toast.gamebase/auth", page.getQueryParameter("svcUrl"));
        JsonObject idPInfo = StandInAuth.lastPayload(server, "idPLogin").getAsJsonObject("idPInfo");
        assertEquals("appleid", idPInfo.get("idPCode").getAsString());
        assertEquals("standin-appleid-client", idPInfo.get("clientId").getAsString());
        // The session sent is the token of the account signed in as "adam" on the login page.
        assertEquals(IdPAccounts.signingIn("appleid").token, idPInfo.get("session").getAsString());
        assertEquals("sign_in_with_apple_js", idPInfo.get("subCode").getAsString());

        // Logging out and in again through the same page must give the same user id, so the
        // session leads back to the same member.
        assertNull(StandInAuth.callPlain(cb -> auth.logout(activity, null, cb)));
        assertEquals(login.data.getUserId(), login(activity, MemberWebViewLoginTest::loadPage).data.getUserId());
    }

    @Test
    public void closingTheLoginScreenCancels() throws Exception {
        Activity activity = StandInAuth.start(false);
        IdPAccounts.signInAs("appleid", null);

        StandInAuth.Result<AuthToken> login = login(activity, webView -> {
            // The close button finishes the screen, which deliverResult needs; the login then ends
            // with 3001 and leaves no user logged in.
            loadPage(webView);
            ((Activity) webView.getContext()).findViewById(R.id.close_button).performClick();
        });

        assertEquals(3001, login.error.getCode());
        assertFalse(auth.isLoggedIn());
    }

    @Test
    public void theRedirectGivesATokenAndCodeOrFailsWithNeitherSessionNorToken() throws Exception {
        Activity activity = StandInAuth.start(false);

        // These navigate straight to the redirect without loading a page. A code without a token,
        // and with no session, fails with 3009; a token with a code succeeds.
        StandInAuth.Result<AuthToken> codeOnly = login(activity, webView -> navigate(webView, "gamebase://toast.gamebase/auth?code=c-1"));
        StandInAuth.Result<AuthToken> tokenAndCode = login(activity, webView -> navigate(webView, "gamebase://toast.gamebase/auth?token=t-1&code=c-2"));

        assertEquals(3009, codeOnly.error.getCode());
        assertNull(tokenAndCode.error);
        // The last idPLogin is the token-and-code login's, since it ran second; it carries no
        // session, and the token becomes the provider's IdP value.
        JsonObject idPInfo = StandInAuth.lastPayload(server, "idPLogin").getAsJsonObject("idPInfo");
        assertEquals("t-1", idPInfo.get("accessToken").getAsString());
        assertEquals("c-2", idPInfo.get("authorizationCode").getAsString());
        assertFalse(idPInfo.has("session"));
        assertEquals("t-1", auth.getProviderIDP("appleid"));
    }

    @Test
    public void appleIdNeedsItsServiceId() {
        // The configuration has a clientId only, and the provider fails initialization with code
        // 3.
        Map<String, Object> idP = new HashMap<>();
        idP.put("clientId", "standin-appleid-client");
        AppleIdAuthProvider provider = new AppleIdAuthProvider();

        provider.initialize(RuntimeEnvironment.getApplication(), new AuthProviderConfiguration("appleid", new HashMap<>(), idP, null));

        assertEquals(3, provider.getInitializationError().getCode());
    }
}
