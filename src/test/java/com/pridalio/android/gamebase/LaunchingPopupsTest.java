package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The launching popups: what each status the stand-in gateway answers shows, and what their buttons do. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingPopupsTest extends StandInServerTest {
    /**
     * This is the bundled asset the maintenance web view loads when no custom page is given.
     */
    private static final String MAINTENANCE_PAGE = "file:///android_asset/Gamebase/html/maintenance/default-gamebase-maintenance.html";
    private Activity game;
    private final List<LaunchingInfo> infos = new CopyOnWriteArrayList<>();

    /** Initializes with the launching popups on, the stand-in answering this status. */
    private AlertDialog launch(int code, String message) throws InterruptedException {
        // The status is set before initializing, so the first launching answer carries it.
        server.setLaunchingStatus(code, message);
        StandInApp.startProviders();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The current dialog is remembered so nextDialog waits for a newer one, even when one test
        // launches several times.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        Gamebase.initialize(game, GamebaseConfiguration.newBuilder(StandInApp.APP_ID, "1.0.0", "GG")
                .enablePopup(true).enableLaunchingStatusPopup(true).build(), (info, e) -> infos.add(info));
        return nextDialog(shown);
    }

    private static AlertDialog nextDialog(AlertDialog shown) throws InterruptedException {
        // Popups appear asynchronously once launching answers, so the wait is for a new dialog
        // that is showing.
        StandInApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertDialog(String title, String message, AlertDialog dialog) {
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void updateRecommendedOpensTheMarketAndComesBackUntilLater() throws Exception {
        AlertDialog dialog = launch(201, "A new version is out.");
        assertDialog("Update available", "A new version is out.", dialog);

        // Update opens the market for a result, and the launching callback has not been called
        // yet.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = started(0x9593).intent;
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(server.url() + "/market", market.getDataString());
        assertTrue(infos.isEmpty());

        // Robolectric delivers no activity results to Gamebase, so the test forwards them. A
        // cancelled market brings the popup back, and "later" completes with 201.
        Gamebase.onActivityResult(0x9593, Activity.RESULT_CANCELED, null);
        dialog = nextDialog(dialog);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(201, infos.get(0).getStatus().getCode());
    }

    @Test
    public void updateRequiredShowsItsDetailPageThenOpensTheMarket() throws Exception {
        AlertDialog dialog = launch(300, "Please update.");
        assertDialog("Update required", "Please update.", dialog);

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult detail = started(38290);
        assertEquals(server.url() + "/update", detail.intent.getStringExtra(WebViewIntent.URL));
        GamebaseWebViewActivity browser = Robolectric.buildActivity(GamebaseWebViewActivity.class, detail.intent).setup().get();
        browser.findViewById(R.id.close_button).performClick();
        // The web view's own result code is forwarded. The callback has then already had 300, and
        // the popup returns.
        Gamebase.onActivityResult(38290, shadowOf(browser).getResultCode(), null);
        assertEquals(300, infos.get(0).getStatus().getCode());

        dialog = nextDialog(dialog);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.url() + "/market", started(0x9593).intent.getDataString());
    }

    @Test
    public void blockedErrorAndClosedTellTheStatusAndClosedEndsTheGame() throws Exception {
        AlertDialog dialog = launch(301, "You are blocked.");
        assertDialog("Access blocked", "You are blocked.", dialog);
        // Blocked completes with 301, and then the popup shows again.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(301, infos.get(0).getStatus().getCode());
        assertTrue(nextDialog(dialog).isShowing());

        // An error status shows its popup without calling back, so infos keeps one entry.
        dialog = launch(500, "boom");
        assertDialog("Error : INTERNAL_SERVER_ERROR (500)", "INTERNAL_SERVER_ERROR (500) : boom", dialog);
        assertEquals(1, infos.size());

        dialog = launch(302, "The service has ended.");
        assertDialog("Service closed", "The service has ended.", dialog);
        // Service closed completes with 302 and finishes the game activity. It is index 1 because
        // the error added no entry.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(302, infos.get(1).getStatus().getCode());
        assertTrue(game.isFinishing());
    }

    @Test
    public void maintenanceShowsTheDefaultPageThatAsksForTheMaintenance() throws Exception {
        AlertDialog dialog = launch(303, "Back soon.");
        assertDialog("Under maintenance", "Back soon.", dialog);

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult page = started(0x9594);
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        // Opening the asset fails the test if the default maintenance page is missing from the
        // build.
        game.getAssets().open("Gamebase/html/maintenance/default-gamebase-maintenance.html").close();
        WebViewActivity maintenance = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView webView = maintenance.findViewById(R.id.webview);
        assertEquals(MAINTENANCE_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, maintenance.findViewById(R.id.navigation_bar).getVisibility());

        // The page asks for the maintenance info through the gamebase scheme. The client
        // intercepts the call and answers by evaluating the named JavaScript callback with JSON.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "gamebase://getMaintenanceInfo?callback=onMaintenanceInfo"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onMaintenanceInfo({") && script.contains("\"maintenanceMessage\":\"Under maintenance.\"")
                && script.contains("\"message\":\"Back soon.\"") && script.contains("\"hideDate\":false"));

        // Back shows a toast. The callback waits until the page's result is forwarded.
        maintenance.onBackPressed();
        assertEquals("Under maintenance.", ShadowToast.getTextOfLatestToast());
        assertTrue(infos.isEmpty());
        Gamebase.onActivityResult(0x9594, shadowOf(maintenance).getResultCode(), null);
        assertEquals(303, infos.get(0).getStatus().getCode());
    }

    @Test
    public void aNoticeComesFirstAndItsDetailPageBringsItBack() throws Exception {
        // A launching notice is shown before the status popup and has its own detail page.
        server.setLaunchingNotice("Event", "Double XP today.", server.url() + "/notice");
        AlertDialog dialog = launch(202, "Heads up.");
        assertDialog("Event", "Double XP today.", dialog);

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.url() + "/notice", started(0x9596).intent.getStringExtra(WebViewIntent.URL));
        Gamebase.onActivityResult(0x9596, Activity.RESULT_OK, null);
        dialog = nextDialog(dialog);
        // The status message toast appears only after the notice is dismissed with the negative
        // button.
        assertNull(ShadowToast.getTextOfLatestToast());

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        StandInApp.await(() -> !infos.isEmpty());
        assertEquals("Heads up.", ShadowToast.getTextOfLatestToast());
        assertEquals(202, infos.get(0).getStatus().getCode());
        assertFalse(dialog.isShowing());
        server.setLaunchingNotice(null, null, null);
    }
}
