package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.server.StandInServer;

/**
 * Starts the app and Gamebase as the game does (the ban popup as asked), and waits for the
 * callbacks, which come on background threads.
 */
final class StandInAuth {
    /**
     * The fields are volatile because the callback writes them on a background thread while the
     * test thread polls.
     */
    static final class Result<T> {
        volatile boolean done;
        volatile T data;
        volatile GamebaseException error;
    }

    static Activity start(boolean enableBanPopup) throws Exception {
        return StandInApp.startGamebase(GamebaseConfiguration.newBuilder(StandInApp.APP_ID, "1.0.0", "GG")
                .setPushType("FCM").enablePopup(enableBanPopup).enableBanPopup(enableBanPopup).build());
    }

    static <T> Result<T> call(Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept((data, e) -> {
            result.data = data;
            result.error = e;
            // done is written last, so when it reads true the data and error written before it are
            // seen too.
            result.done = true;
        });
        StandInApp.await(() -> result.done);
        // await returns quietly on timeout; this is where a missing callback fails.
        if (!result.done) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    /** A login through AuthModule with the IdP's access token, which must succeed. */
    static AuthToken login(Activity activity, String idPCode, String accessToken) throws InterruptedException {
        Result<AuthToken> login = call(cb -> AuthModule.getInstance().login(activity,
                AuthLoginTest.credential("provider_name", idPCode, "access_token", accessToken), cb));
        assertNull(login.error);
        return login.data;
    }

    /** A guest login through AuthModule, which must succeed. */
    static AuthToken loginAsGuest(Activity activity) throws InterruptedException {
        Result<AuthToken> login = call(cb -> AuthModule.getInstance().loginWithProviderName(activity, "guest", null, cb));
        assertNull(login.error);
        return login.data;
    }

    /** The error a GamebaseCallback got (null for success). */
    static GamebaseException callPlain(Consumer<GamebaseCallback> plainCall) throws InterruptedException {
        // Adapts a GamebaseCallback to a data callback with null data, so only the error matters.
        Result<Void> result = call(callback -> plainCall.accept(e -> callback.onCallback(null, e)));
        return result.error;
    }

    /**
     * Plays Android for the screen the SDK started from the host for a result (a sign-in screen does
     * its part when created): waits for the start and creates the screen.
     */
    static Activity startedScreen(Activity host) {
        try {
            // Waits for the SDK's start-for-result, then takes it off the queue, so the next call
            // sees only a later start.
            StandInApp.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            // The intent's component names the screen class; building it with that intent gives it
            // the SDK's extras.
            Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
            // The request code is kept to hand back with the result.
            screens.put(activity, started.requestCode);
            return activity;
        } catch (InterruptedException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the finished screen's result to Gamebase.onActivityResult, as the game's activity does. */
    static void deliverResult(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        if (!screen.isFinishing()) {
            throw new AssertionError("the screen has not finished");
        }
        // remove makes each screen deliver once; a screen not made by startedScreen gives a null
        // request code here.
        Gamebase.onActivityResult(screens.remove(screen), shadow.getResultCode(), shadow.getResultIntent());
    }

    static void runStartedScreen(Activity host) {
        deliverResult(startedScreen(host));
    }

    /**
     * Static and never cleared; an entry leaves only when its screen's result is delivered.
     */
    private static final Map<Activity, Integer> screens = new HashMap<>();

    /** The payload of the last request the gateway received for the API. */
    static JsonObject lastPayload(StandInServer server, String apiId) {
        return JsonParser.parseString(lastRequest(server, apiId).get("payload").getAsString()).getAsJsonObject();
    }

    static JsonObject lastRequest(StandInServer server, String apiId) {
        List<JsonObject> requests = server.gatewayRequests();
        // Scans backwards so the latest request for the API wins.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (apiId.equals(requests.get(i).get("apiId").getAsString())) {
                return requests.get(i);
            }
        }
        throw new AssertionError("no " + apiId + " request");
    }
}
