package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.push.fcm.FirebasePushInitProvider;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.purchase.toastiap.GamebasePurchaseInitProvider;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Plays the app start and the part of GamebaseCore's initialize that the modules under test need
 * (the facade joins later): system info, preferences, language and the gateway pointed at the
 * stand-in server through gamebase.server.url.
 */
final class StandInApp {
    static final String APP_ID = "standin-app";

    /** Android's app start: the manifest's providers, in its order. */
    static void startProviders() {
        // setupContentProvider creates each provider; they run in the manifest's order, as the app
        // start does.
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        Robolectric.setupContentProvider(FirebasePushInitProvider.class);
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        Robolectric.setupContentProvider(GamebasePurchaseInitProvider.class);
    }

    /** The game's configuration: the Google store, FCM push, no popups. */
    static GamebaseConfiguration configuration() {
        return GamebaseConfiguration.newBuilder(APP_ID, "1.0.0", "GG").setPushType("FCM").enablePopup(false).build();
    }

    /** The app start, then the game's Gamebase.initialize from its first activity. */
    static Activity startGamebase(GamebaseConfiguration configuration) throws InterruptedException {
        startProviders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A failed initialize becomes an AssertionError carrying the error's text.
        StandInAuth.Result<LaunchingInfo> init = StandInAuth.call(cb -> Gamebase.initialize(activity, configuration, cb));
        if (init.error != null) {
            throw new AssertionError("initialize: " + init.error);
        }
        return activity;
    }

    /**
     * Sets up only system info, preferences, language and the socket's server URL, with no
     * Gamebase.initialize and no connection.
     */
    static GamebaseLanguage startApp() {
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        GamebaseLanguage language = new GamebaseLanguage();
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        info.initialize(context, language);
        PreferencesUtil.initialize(context);
        info.setAppId(APP_ID);
        info.setAppVersion("1.0.0");
        info.setZoneType("real");
        info.setServerApiVersion("v1.3.2");
        WebSocketManager.getInstance().initialize(info.getServerUrl(), null);
        return language;
    }

    /** Loads the localized strings (the SDK's default file) in English, as initialize does. */
    static GamebaseLanguage loadStrings(GamebaseLanguage language) throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
        language.initialize(RuntimeEnvironment.getApplication(), "en", () -> {
            loaded.set(true);
            return null;
        });
        // await does not fail on timeout, so after about 20 s this returns with the strings
        // possibly not loaded.
        await(loaded::get);
        return language;
    }

    /** Lets background work run for a while, then runs the main looper's posted work. */
    static void settle() throws InterruptedException {
        // A fixed wait with no condition, for background work the test cannot observe; 300 ms is a
        // guess at enough.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's posted work until the condition holds, for at most about 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms give about 20 s. A timeout returns silently, so callers must check
        // the condition themselves.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The last idle runs work posted while the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
