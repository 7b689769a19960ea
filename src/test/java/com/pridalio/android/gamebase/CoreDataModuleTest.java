package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.internal.listeners.ObserverListener;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** The heartbeat while logged in, and its failures turned into "heartbeat" observer codes. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataModuleTest extends StandInServerTest {

    /**
     * The user id is spliced into the JSON unescaped, so it must not hold quotes or backslashes.
     * The access token is "token-" plus the id: "user-1" gives "token-user-1", which the heartbeat
     * header must carry.
     */
    private static AuthToken token(String userId) {
        return ValueObject.fromJson("{\"member\":{\"userId\":\"" + userId + "\"},\"token\":{\"accessToken\":\"token-"
                + userId + "\"}}", AuthToken.class);
    }

    /**
     * Matches on a substring of the payload, so "user-1" would also pick up a "user-10" heartbeat.
     * Each call builds a new list from the gateway requests seen so far.
     */
    private static List<JsonObject> heartbeats(String userId) {
        List<JsonObject> heartbeats = new CopyOnWriteArrayList<>();
        for (JsonObject request : server.gatewayRequests()) {
            if ("heartbeat".equals(request.get("apiId").getAsString())
                    && request.get("payload").getAsString().contains(userId)) heartbeats.add(request);
        }
        return heartbeats;
    }

    /**
     * Waits for the app's strings to finish loading before the heartbeat starts; the ban message
     * asserted below is the loaded "ban_user_message" string. Each call makes a new one-thread
     * scheduler.
     */
    private static CoreDataModule startHeartbeat() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        StandInApp.startApp().initialize(RuntimeEnvironment.getApplication(), "en", () -> {
            loaded.set(true);
            return null;
        });
        StandInApp.await(loaded::get);
        CoreDataModule heartbeat = CoreDataModule.getInstance();
        heartbeat.initialize(WebSocketManager.getInstance(), Executors.newScheduledThreadPool(1), DeviceInfo.getInstance());
        return heartbeat;
    }

    @Test
    public void aLoginStartsTheHeartbeat() throws Exception {
        CoreDataModule heartbeat = startHeartbeat();
        heartbeat.onTokenReceived(token("user-1"), "guest", null);
        StandInApp.await(() -> !heartbeats("user-1").isEmpty());

        JsonObject request = heartbeats("user-1").get(0);
        assertEquals("presence", request.get("productId").getAsString());
        assertEquals("token-user-1", request.getAsJsonObject("headers").get("X-TCGB-Access-Token").getAsString());
        JsonObject payload = JsonParser.parseString(request.get("payload").getAsString()).getAsJsonObject();
        assertEquals("user-1", payload.get("userId").getAsString());
        assertEquals("guest", payload.get("idPCode").getAsString());
        heartbeat.reset();
    }

    @Test
    public void aBannedOrWithdrawnMemberIsToldToTheObserversAndEventHandlers() throws Exception {
        CoreDataModule heartbeat = startHeartbeat();
        List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
        List<ObserverData> listened = new CopyOnWriteArrayList<>();
        List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        DeviceInfo.getInstance().addObserver(observed::add);
        heartbeat.addListener((ObserverListener) listened::add);
        GamebaseEventHandlerManager.addHandler(events::add);
        server.banUser("banned-user");
        server.withdrawUser("gone-user");

        heartbeat.onTokenReceived(token("banned-user"), "guest", null);
        // The banned user's failure must reach both the observer and the event handler before the
        // second login, so index 0 is always the banned user and index 1 the withdrawn one.
        StandInApp.await(() -> observed.size() == 1 && events.size() == 1);
        heartbeat.reset();
        heartbeat.onTokenReceived(token("gone-user"), "guest", null);
        // Only the observers are waited on here; the listener asserts below rely on listeners
        // being told no later than observers.
        StandInApp.await(() -> observed.size() == 2);

        assertEquals("heartbeat", observed.get(0).type);
        // A banned member gives code 7 and a withdrawn one gives 6, both on the "heartbeat"
        // observer type. Event handlers get the same code inside the JSON data, under the category
        // "observerHeartbeat".
        assertEquals(7, observed.get(0).data.get("code"));
        assertEquals("This account has been banned.", observed.get(0).data.get("message"));
        assertEquals(7, listened.get(0).code);
        assertEquals("observerHeartbeat", events.get(0).category);
        assertEquals(7, new JSONObject(events.get(0).data).getInt("code"));
        assertEquals(6, observed.get(1).data.get("code"));
        assertTrue(listened.size() == 2 && listened.get(1).code == 6);
        heartbeat.reset();
    }
}
