package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ScreenOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Gamebase.WebView: the browser and popup web views, their schemes and closes, and the system browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /** The page: a link the user taps, played by the web view's client being asked to load it. */
    private static final String PAGE = "data:text/html,%3Ca%20href%3D%22gamebase%3A%2F%2Fdismiss%22%3EClose%3C%2Fa%3E";

    private Activity game;
    /**
     * One entry per close callback; null is a normal close, otherwise the error.
     */
    private final List<GamebaseException> closes = new ArrayList<>();
    /**
     * URLs the scheme callback received, in order.
     */
    private final List<String> schemes = new ArrayList<>();

    @Before
    public void startGame() {
        StandInApp.startApp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(GamebaseWebViewConfiguration configuration, String... userSchemes) {
        Gamebase.WebView.showWebView(game, PAGE, configuration, closes::add, Arrays.asList(userSchemes),
                (url, e) -> schemes.add(url));
    }

    /** Starts the browser web view the game asked for, as Android would. */
    private GamebaseWebViewActivity startedBrowser() {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The request code must match the one handed to Gamebase.onActivityResult in returnToGame,
        // or the close callback never runs.
        assertEquals(38290, started.requestCode);
        assertEquals(GamebaseWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric records started activities without running them, so the browser is built
        // from the recorded intent.
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup().get();
    }

    private static boolean tap(View root, String url) {
        WebView webView = root.findViewById(R.id.webview);
        // Plays a tapped link. True means the view handled the URL itself; false means the web
        // view loads it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The game hands the web view's result on, as its onActivityResult does. */
    private void returnToGame(Activity webView) {
        // Runs the posted finish first. The close callback fires only once the result is passed on
        // here, not when the view finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(webView.isFinishing());
        Gamebase.onActivityResult(38290, shadowOf(webView).getResultCode(), shadowOf(webView).getResultIntent());
    }

    @Test
    public void theBrowserShowsItsConfigurationAndClosesOnDismiss() {
        show(GamebaseWebViewConfiguration.newBuilder().setTitleText("Notice").setNavigationBarColor(0xFF336699)
                .setScreenOrientation(ScreenOrientation.PORTRAIT).setBackButtonVisible(false).enableFixedFontSize(true).build());
        GamebaseWebViewActivity browser = startedBrowser();
        WebView webView = browser.findViewById(R.id.webview);

        assertEquals("Notice", ((TextView) browser.findViewById(R.id.title_view)).getText().toString());
        assertEquals(0xFF336699, ((ColorDrawable) browser.findViewById(R.id.navigation_bar).getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
        // The hidden back button is INVISIBLE rather than GONE, so it still takes its place in the
        // bar.
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.back_button).getVisibility());
        // enableFixedFontSize pins text zoom to 100 whatever the system font scale.
        assertEquals(100, webView.getSettings().getTextZoom());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        assertTrue(tap(browser.getWindow().getDecorView(), "gamebase://dismiss"));
        returnToGame(browser);
        assertEquals(1, closes.size());
        assertNull(closes.get(0));
    }

    @Test
    public void aCallerSchemeReachesItsCallbackAndClosesTheViewUnlessTurnedOff() {
        show(GamebaseWebViewConfiguration.newBuilder().enableAutoCloseByCustomScheme(false).build(), "mygame://");
        GamebaseWebViewActivity browser = startedBrowser();
        // An ordinary https link is not overridden and loads in the view.
        assertFalse(tap(browser.getWindow().getDecorView(), "https://example.invalid/next"));
        assertTrue(tap(browser.getWindow().getDecorView(), "MyGame://reward?id=7"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("MyGame://reward?id=7"), schemes);
        // With auto close turned off, a caller scheme leaves the view open.
        assertFalse(browser.isFinishing());

        browser.findViewById(R.id.close_button).performClick();
        returnToGame(browser);
        // The default configuration closes the view on a caller scheme.
        show(GamebaseWebViewConfiguration.newBuilder().build(), "mygame://");
        browser = startedBrowser();
        tap(browser.getWindow().getDecorView(), "mygame://done");
        returnToGame(browser);
        // A close by the close button and an auto close both report null.
        assertEquals(Arrays.asList(null, null), closes);
        assertEquals("mygame://done", schemes.get(1));
    }

    @Test
    public void openingAnotherBrowserClosesTheFirstWith7004AndABadUrlFailsWith7001() {
        show(null);
        GamebaseWebViewActivity first = startedBrowser();
        // A second browser while one is open finishes the first with 7004 and still starts the new
        // one.
        show(null);
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        assertEquals(7004, closes.get(0).getCode());
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());

        // An empty URL fails at once with 7001 and starts nothing. Null scheme list and scheme
        // callback are accepted.
        Gamebase.WebView.showWebView(game, "", null, closes::add, null, null);
        assertEquals(7001, closes.get(1).getCode());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void thePageAsksForTheUserIdGoesBackAndOpensTheSystemBrowserOrOneStore() {
        show(null);
        GamebaseWebViewActivity browser = startedBrowser();
        WebView webView = browser.findViewById(R.id.webview);

        assertTrue(tap(browser.getWindow().getDecorView(), "gamebase://getuserid?callback=onUserId"));
        // The user id is passed to the named JavaScript callback; no one is logged in, so it is
        // null.
        assertEquals("onUserId(null)", shadowOf(webView).getLastEvaluatedJavascript());
        // goback goes back only when the view can, so that is set first.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(tap(browser.getWindow().getDecorView(), "gamebase://goback"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The link parameter is URL-decoded before it becomes the ACTION_VIEW intent's data.
        assertTrue(tap(browser.getWindow().getDecorView(), "gamebase://openbrowser?link=https%3A%2F%2Fexample.invalid%2Fa%3Fb%3D1"));
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.invalid/a?b=1", view.getDataString());

        // onestore links are handed to another app by intent rather than loaded in the view.
        assertTrue(tap(browser.getWindow().getDecorView(), "onestore://common/product/0000123"));
        assertEquals("onestore://common/product/0000123", shadowOf(browser).getNextStartedActivity().getDataString());

        Gamebase.WebView.openWebBrowser(game, "https://example.invalid/news");
        assertEquals("https://example.invalid/news", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePopupShowsOverTheGameAndClosesOnDismissWithItsCallback() {
        show(GamebaseWebViewConfiguration.newBuilder().setStyle(GamebaseWebViewStyle.POPUP).setPopupCalcRule(1)
                .setPopupWidthDp(200).setPopupHeightDp(100).setNavigationBarVisible(false).build(), "gamebase://");
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup is a Dialog over the game; no activity is started for it.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        View root = popup.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.navigation_bar).getVisibility());
        float density = game.getResources().getDisplayMetrics().density;
        // The width is 200 dp in pixels, e.g. 300 px at density 1.5.
        assertEquals((int) (200 * density), popup.getWindow().getAttributes().width);
        assertEquals(PAGE, shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl());

        // The popup closes and calls back within the tap itself, with no looper idle needed.
        assertTrue(tap(root, "gamebase://termsclose?agreepush=true"));
        assertEquals(Arrays.asList("gamebase://termsclose?agreepush=true"), schemes);
        assertFalse(popup.isShowing());
        assertEquals(1, closes.size());
        assertNull(closes.get(0));
    }
}
