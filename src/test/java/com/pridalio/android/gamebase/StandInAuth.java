package com.pridalio.android.gamebase;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import standin.server.StandInServer;

/**
 * Plays the part of GamebaseCore's initialize that auth needs (the facade joins later): the app
 * start, launching, auth initialized after it, then GamebaseCore's initialized flag. Also waits for
 * the callbacks, which come on background threads.
 */
final class StandInAuth {
    static final class Result<T> {
        volatile boolean done;
        volatile T data;
        volatile GamebaseException error;
    }

    static Activity start(boolean enableBanPopup) throws Exception {
        StandInApp.startApp();
        LaunchingModule launching = LaunchingModule.getInstance();
        launching.initialize(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean launched = new AtomicBoolean();
        launching.startLaunching(activity, (info, e) -> launched.set(true));
        StandInApp.await(launched::get);
        AuthModule auth = AuthModule.getInstance();
        auth.clearAuthListeners();
        if (auth.initialize(RuntimeEnvironment.getApplication(), false, enableBanPopup) != null) {
            throw new IllegalStateException("auth did not initialize");
        }
        Field initialized = GamebaseCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(GamebaseCore.getInstance(), true);
        return activity;
    }

    static <T> Result<T> call(Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept((data, e) -> {
            result.data = data;
            result.error = e;
            result.done = true;
        });
        StandInApp.await(() -> result.done);
        if (!result.done) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    /** The error a GamebaseCallback got (null for success). */
    static GamebaseException callPlain(Consumer<GamebaseCallback> plainCall) throws InterruptedException {
        Result<Void> result = call(callback -> plainCall.accept(e -> callback.onCallback(null, e)));
        return result.error;
    }

    /** The payload of the last request the gateway received for the API. */
    static JsonObject lastPayload(StandInServer server, String apiId) {
        return JsonParser.parseString(lastRequest(server, apiId).get("payload").getAsString()).getAsJsonObject();
    }

    static JsonObject lastRequest(StandInServer server, String apiId) {
        List<JsonObject> requests = server.gatewayRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (apiId.equals(requests.get(i).get("apiId").getAsString())) {
                return requests.get(i);
            }
        }
        throw new AssertionError("no " + apiId + " request");
    }
}
