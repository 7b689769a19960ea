package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.StandInServerTest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine bridge as an engine drives it: engine messages through DelegateManager.dispatch to the
 * ten plugins, after Android's app start, against the stand-in servers; no scheme logs in.
 */
import example.EngineExample;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest extends StandInServerTest {
    private Activity activity;
    /**
     * awaitSent removes from this list while iterating it. A copy-on-write list iterates a
     * snapshot, so that cannot throw, and replies may arrive from other threads meanwhile.
     */
    private final List<NativeMessage> sent = new CopyOnWriteArrayList<>();
    /**
     * A fresh handle per message tells apart replies on the same scheme; the first is "1".
     */
    private int handles;

    @Before
    public void startEngine() throws Exception {
        activity = EngineExample.startEngine();
    }

    /** Sends an engine message; returns its handle, or the sync reply when sync is set. */
    private String send(String scheme, String jsonData, String extraData, boolean sync) {
        JsonObject message = new JsonObject();
        message.addProperty("scheme", "gamebase://" + scheme);
        message.addProperty("handle", String.valueOf(++handles));
        message.addProperty("jsonData", jsonData);
        message.addProperty("extraData", extraData);
        String reply = DelegateManager.getInstance().dispatch(message.toString(), (packet, nativeMessage) -> sent.add(nativeMessage));
        // Sync schemes answer through dispatch's return value, and async ones return null and
        // answer through the listener. Checking both ways catches a scheme that changed kind.
        assertEquals(sync, reply != null);
        return sync ? reply : String.valueOf(handles);
    }

    /** Runs the main looper's posted work until a message comes on the scheme and handle, for at most about 20 s. */
    private NativeMessage awaitSent(String scheme, String handle) throws InterruptedException {
        // 400 rounds of 50 ms, about 20 s. Replies are posted to the main looper, so it is idled
        // each round.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (NativeMessage message : sent) {
                if (message.scheme.equals("gamebase://" + scheme) && message.handle.equals(handle)) {
                    // Removed so a later wait on the same scheme and handle cannot match it again.
                    sent.remove(message);
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message on " + scheme + " " + handle + ", sent: " + sent.size());
    }

    private static int code(NativeMessage message) {
        return GamebaseException.from(message.gamebaseError).getCode();
    }

    private void initialize() throws Exception {
        String handle = send("initialize", "{\"appID\":\"standin-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\","
                + "\"storeCode\":\"GG\",\"pushType\":\"FCM\"}", null, false);
        NativeMessage reply = awaitSent("initialize", handle);
        assertNull(reply.gamebaseError);
        assertEquals(200, new JSONObject(reply.jsonData).getJSONObject("status").getInt("code"));
    }

    @Test
    public void initializeRepliesWithLaunchingAndTheSyncSchemesAnswerAtOnce() throws Exception {
        initialize();

        assertEquals(Gamebase.getSDKVersion(), send("getSDKVersion", null, null, true));
        assertEquals("{\"isSandbox\":false}", send("isSandbox", null, null, true));
        // No user is logged in, so the id is empty. A sync setter answers with an empty string.
        assertEquals("", send("getUserID", null, null, true));
        assertEquals("", send("setDisplayLanguageCode", "ko", null, true));
        assertEquals("ko", send("getDisplayLanguageCode", null, null, true));
        assertEquals("200", send("getLaunchingStatus", null, null, true));
        assertEquals("{\"isConnected\":true}", send("isConnected", null, null, true));
        assertEquals("GG", send("getStoreCode", null, null, true));
        assertEquals("{\"isShowingTermsView\":false}", send("isShowingTermsView", null, null, true));
        // Sync schemes send nothing through the listener.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void asyncSchemesReplyThroughTheListenerOnTheirSchemeAndHandle() throws Exception {
        initialize();

        String items = send("requestItemListPurchasable", null, null, false);
        assertEquals(2, code(awaitSent("requestItemListPurchasable", items)));
        String push = send("registerPush", "{\"pushEnabled\":true,\"adAgreement\":false,\"adAgreementNight\":false}", null, false);
        assertEquals(2, code(awaitSent("registerPush", push)));
        String terms = send("queryTerms", null, null, false);
        assertEquals(101, new JSONObject(awaitSent("queryTerms", terms).jsonData).getInt("termsSeq"));

        String alert = send("showAlertEvent", "{\"title\":\"Hello\",\"message\":\"Tap OK\"}", null, false);
        // The dialog is shown from posted work, so the looper is idled before the button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NativeMessage tapped = awaitSent("showAlertEvent", alert);
        assertNull(tapped.gamebaseError);
        send("showToastWithType", "{\"message\":\"saved\",\"duration\":1}", null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggerServerPushAndEventHandlerEventsComeOnTheirSchemesWithTheRegisteringHandle() throws Exception {
        initialize();

        send("loggerInitialize", "{\"appKey\":\"plugin-logger-key\",\"enableCrashReporter\":false,\"zoneType\":\"real\"}", null, false);
        String listener = send("loggerSetListener", null, null, false);
        send("loggerWarn", "{\"message\":\"low memory\",\"userFields\":{\"level\":\"3\"}}", null, false);
        // Logger results come on loggerListenerOnSuccess with the handle of loggerSetListener, not
        // of loggerWarn.
        NativeMessage saved = awaitSent("loggerListenerOnSuccess", listener);
        assertEquals("low memory", new JSONObject(saved.jsonData).getString("message"));

        String events = send("addServerPushEvent", null, null, true);
        // addServerPushEvent is sync, so send returns its reply. Pushes come later with the
        // registering handle, read from the counter here.
        String handle = String.valueOf(handles);
        assertEquals("", events);
        send("addEventHandler", null, null, true);
        String eventHandle = String.valueOf(handles);
        server.sendServerPush("notice", "{\"n\":1}", false, false, false, false, null);
        NativeMessage push = awaitSent("addServerPushEvent", handle);
        assertEquals("notice", new JSONObject(push.jsonData).getString("type"));
        // One push reaches both registrations; the event handler sees it as category
        // serverPushNotice.
        NativeMessage event = awaitSent("addEventHandler", eventHandle);
        assertEquals("serverPushNotice", new JSONObject(event.jsonData).getString("category"));
    }

    @Test
    public void screensReplyWhenTheyCloseAndSchemeEventsCarryTheEnginesEventId() throws Exception {
        initialize();

        String webView = send("showWebView", "{\"url\":\"" + server.url() + "/terms\"}",
                "{\"schemeList\":[\"mygame://\"],\"schemeEvent\":41}", false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity browser = startScreen(started);
        send("closeWebView", null, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
        // The showWebView reply comes only after the game passes the activity result on.
        Gamebase.onActivityResult(started.requestCode, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        NativeMessage closed = awaitSent("showWebView", webView);
        assertNull(closed.gamebaseError);
        // The schemeEvent given in extraData comes back as the reply's extraData, as a string.
        assertEquals("41", closed.extraData);

        String notices = send("showImageNotices", "{\"colorA\":128,\"timeout\":5000}", "{\"schemeEvent\":42}", false);
        // The notices screen is requested only after work that may take a while, so this waits up
        // to about 20 s. peek leaves the request for the get below.
        for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Activity screen = startScreen(shadowOf(activity).getNextStartedActivityForResult());
        send("closeImageNotices", null, null, false);
        // closeImageNotices finishes the screen at once, and the reply comes without passing an
        // activity result on.
        assertTrue(screen.isFinishing());
        NativeMessage noticesClosed = awaitSent("showImageNotices", notices);
        assertNull(noticesClosed.gamebaseError);
        assertEquals("42", noticesClosed.extraData);
    }

    /** Starts the screen the SDK asked for, as Android would. */
    private static Activity startScreen(ShadowActivity.IntentForResult started) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
    }

    @Test
    public void unknownSchemesPayloadsThatAreNotJsonAndCallsThatThrowAnswerWithErrors() throws Exception {
        // This test never initializes, so login fails.
        String login = send("login", "{\"providerName\":\"guest\"}", null, false);
        assertEquals(10, code(awaitSent("login", login)));
        // Without JSON there is no scheme or handle to match, so the error reply is the only
        // message and is taken by index.
        DelegateManager.getInstance().dispatch("not json", (packet, message) -> sent.add(message));
        assertEquals(4, GamebaseException.from(sent.remove(0).gamebaseError).getCode());

        // A jsonData that is not JSON fails with 4, but a non-JSON extraData on showWebView fails
        // with 12001.
        String badInit = send("initialize", "appID=standin-app", null, false);
        assertEquals(4, code(awaitSent("initialize", badInit)));
        String badWebView = send("showWebView", "{\"url\":\"" + server.url() + "/terms\"}", "schemeEvent=41", false);
        assertEquals(12001, code(awaitSent("showWebView", badWebView)));
        for (String purchase : new String[] {"requestPurchaseSeq", "requestPurchaseProductId", "requestPurchaseProductIdWithPayload"}) {
            assertEquals(4, code(awaitSent(purchase, send(purchase, "itemSeq=1", null, false))));
        }
        // Waits and idles once more to show no scheme answered twice.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
    }
}
