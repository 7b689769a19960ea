package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Server-push frames from the stand-in gateway reach the push handlers, the push events and the event handlers. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushAndEventTest extends StandInServerTest {
    /**
     * The lists are written from the handlers and read on the test thread, so they are concurrent
     * lists.
     */
    private final List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
    private final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
    private final List<ServerPushEventMessage> pushEvents = new CopyOnWriteArrayList<>();
    private final List<ServerPushData> pushes = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        StandInApp.startApp();
        GamebaseEventHandlerManager.addHandler(message -> {
            events.add(message);
            // Records, for each event, whether its handler ran on the main looper.
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        });
        ReportManager.getInstance().addEvent(pushEvents::add);
        ReportManager.getInstance().addListener((ServerPushListener) pushes::add);
        List<Boolean> connected = new CopyOnWriteArrayList<>();
        // The callback's error is null on success; the test waits for the callback, then fails
        // early if the connection failed.
        WebSocketManager.getInstance().connect((socket, e) -> connected.add(e == null));
        StandInApp.await(() -> !connected.isEmpty());
        assertTrue(connected.get(0));
    }

    @Test
    public void aPushReachesTheEventHandlersAndThePushEventsOnTheMainThread() throws Exception {
        JSONObject popup = new JSONObject().put("defaultLanguage", "en");
        server.sendServerPush("gameNotice", "{\"id\":1}", false, false, true, false,
                com.google.gson.JsonParser.parseString(popup.toString()).getAsJsonObject());
        // The handlers and the push events are waited for together, since either may arrive first.
        StandInApp.await(() -> !events.isEmpty() && !pushEvents.isEmpty());

        assertEquals("serverPushGameNotice", events.get(0).category);
        // The event's data is JSON holding the push's extras as a string and the popup as an
        // object.
        JSONObject data = new JSONObject(events.get(0).data);
        assertEquals("{\"id\":1}", data.getString("extras"));
        assertEquals("en", data.getJSONObject("popup").getString("defaultLanguage"));
        assertTrue(onMainThread.get(0));
        assertEquals("gameNotice", pushEvents.get(0).type);
        assertEquals("{\"id\":1}", pushEvents.get(0).data);
        // Exactly one push reached the listener, so a push is not handed over twice.
        assertEquals(1, pushes.size());
        assertTrue(pushes.get(0).isPopup);
    }

    @Test
    public void aKickoutIsAlsoToldAsReceivedAndWithoutALoginOnlyReachesTheEventHandlers() throws Exception {
        server.sendServerPush("appKickout", null, true, true, false, true, null);
        // A kickout gives two pushes, the "received" one first. settle lets any later deliveries
        // land before the counts are checked.
        StandInApp.await(() -> pushes.size() >= 2 && events.size() >= 2);
        StandInApp.settle();

        assertEquals("appKickoutMessageReceived", pushes.get(0).type);
        assertEquals("appKickout", pushes.get(1).type);
        assertTrue(pushes.get(1).isDisconnect && pushes.get(1).isLogout);
        // The two events may reach the handlers in either order.
        assertEquals(Set.of("serverPushAppKickoutMessageReceived", "serverPushAppKickout"),
                events.stream().map(event -> event.category).collect(Collectors.toSet()));
        // Without a login, the kickout leaves the socket connected.
        assertTrue(WebSocketManager.getInstance().isConnected());
    }

    @Test
    public void aPushInTheBackgroundWaitsForTheForeground() throws Exception {
        // In the background a push reaches the push listener but is held back from the event
        // handlers until foreground.
        ReportManager.getInstance().getForegroundState().onEnterBackground();
        server.sendServerPush("gameNotice", "later", false, false, false, false, null);
        StandInApp.await(() -> !pushes.isEmpty());
        // settle gives a held event the chance to appear, so the empty check means something.
        StandInApp.settle();
        assertTrue(events.isEmpty());

        ReportManager.getInstance().getForegroundState().onEnterForeground();
        StandInApp.await(() -> !events.isEmpty());
        assertEquals("serverPushGameNotice", events.get(0).category);
    }
}
