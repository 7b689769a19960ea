package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A kickout push that carries a popup shows the kickout alert in the display language; closing it completes the push.
 * One that asks for a logout logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class KickoutAlertTest extends StandInServerTest {

    @Test
    public void theKickoutAlertShowsThePushTextsAndCompletesWhenClosed() throws Exception {
        StandInApp.startGamebase(StandInApp.configuration());
        Map<String, Object> english = new HashMap<>();
        english.put("title", "Signed out");
        english.put("message", "You signed in on another device.");
        Map<String, Object> messages = new HashMap<>();
        messages.put("en", english);
        Map<String, Object> popup = new HashMap<>();
        // The default language "ko" has no texts here. The English texts are expected, taken from
        // the display language.
        popup.put("defaultLanguage", "ko");
        popup.put("messages", messages);
        ServerPushData push = new ServerPushData.Builder("appKickout", "stamp-1", "1.0", "")
                .setPopup(true).setLogout(true).setPopupMap(popup).build();
        // A logged-in user and this test's app (the handler reads them from Gamebase when it is made;
        // Gamebase keeps the app of the first test in the class).
        KickoutEventHandler handler = new KickoutEventHandler(push);
        handler.userId = "user-1";
        handler.context = RuntimeEnvironment.getApplication();
        List<ServerPushData> completed = new CopyOnWriteArrayList<>();

        // The alert is started from the application context, so the intent is read from the
        // application's shadow.
        handler.handle(completed::add);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KickoutAlertActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<KickoutAlertActivity> controller = Robolectric.buildActivity(KickoutAlertActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Signed out", shadowOf(dialog).getTitle().toString());
        assertEquals("You signed in on another device.", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The push is not completed while the alert is showing.
        assertTrue(completed.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal and finish are posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        // Completion is checked only after the alert screen is torn down.
        controller.pause().stop().destroy();
        assertEquals(1, completed.size());
        assertEquals("stamp-1", completed.get(0).stamp);
    }

    @Test
    public void aKickoutThatAsksForALogoutLogsTheUserOut() throws Exception {
        Activity activity = StandInAuth.start(false);
        StandInAuth.loginAsGuest(activity);

        // Only the fourth flag is set. In this test that is the kickout asking for a logout.
        server.sendServerPush("appKickout", null, false, false, false, true, null);
        StandInApp.await(() -> Gamebase.getUserID() == null);

        assertNull(Gamebase.getUserID());
        StandInAuth.lastRequest(server, "logout");
    }
}
