package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.milevo.appguard.Diresu;
import com.pridalio.android.gamebase.plugin.GamebaseImageNoticePlugin;
import com.pridalio.android.gamebase.plugin.GamebaseLaunchingPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseLoggerPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseNetworkPlugin;
import com.pridalio.android.gamebase.plugin.GamebasePlugin;
import com.pridalio.android.gamebase.plugin.GamebasePurchasePlugin;
import com.pridalio.android.gamebase.plugin.GamebasePushPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseTermsPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseUtilPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseWebviewPlugin;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.syvodor.admob.AGAdSubsystem;
import com.syvodor.admob.AGAppOpenAd;
import com.syvodor.admob.AGBannerAd;
import com.syvodor.admob.AGConsent;
import com.syvodor.admob.AGInterstitialAd;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ndk.AdmobGame;
import standin.server.StandInServer;

/**
 * Plays the game engine over the SDK: Android's app start (Robolectric, whose only entry is its
 * JUnit runner), an Activity for the engine, the ten plugins, then each engine message of the file
 * named on the command line ("${server}" stands for the stand-in server's URL), printing every
 * reply and event; then the native game's run of the ad wrapper and the app-guard library.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    /**
     * args[0] is the path of the message file. It travels as a system property because JUnitCore
     * builds the test class itself and takes no arguments for it. Running with no argument throws
     * here.
     */
    public static void main(String[] args) {
        System.setProperty("example.messages", args[0]);
        // Robolectric only runs under its JUnit runner, so the whole run is one test. The exit
        // status is 0 only when it passed, and each failure's trace is printed first.
        Result result = JUnitCore.runClasses(EngineExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Android's app start (the manifest's providers, in manifest order, then an Activity) and the
     * engine's part: its activity and the ten plugins.
     */
    public static Activity startEngine() throws Exception {
        // Android creates the manifest's providers at app start, in manifest order.
        Context context = RuntimeEnvironment.getApplication();
        // Providers are set up in the order the package info lists them, so the SDK's init
        // provider runs before any later one, as on a device.
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class));
        }
        // The activity exists and is set on the engine before any plugin is constructed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GamebaseEngine.setCurrentActivity(activity);
        // The plugins are built only for what their constructors do; no reference to them is kept.
        new GamebasePlugin();
        new GamebaseLaunchingPlugin();
        new GamebaseNetworkPlugin();
        new GamebasePurchasePlugin();
        new GamebasePushPlugin();
        new GamebaseTermsPlugin();
        new GamebaseImageNoticePlugin();
        new GamebaseLoggerPlugin();
        new GamebaseUtilPlugin();
        new GamebaseWebviewPlugin();
        return activity;
    }

    /** Starts the stand-in server and points the SDK's settings at it. */
    public static StandInServer startServer() throws Exception {
        // The server has to be started before its URLs can be read for the properties below.
        StandInServer server = new StandInServer();
        server.start();
        // The SDK's own server gets the gateway URL, while logger, purchase and push get the plain
        // URL. All are set before the engine starts in play().
        System.setProperty("gamebase.server.url", server.gatewayUrl());
        System.setProperty("cynovio.logger.url", server.url());
        System.setProperty("cynovio.iap.url", server.url());
        System.setProperty("cynovio.push.url", server.url());
        return server;
    }

    @Test
    public void play() throws Exception {
        StandInServer server = startServer();
        // Without this key the EventLogger drops every event.
        System.setProperty("cynovio.event.appkey", "event-app-key");

        Activity activity = startEngine();
        // A listener that prints what comes back.
        Gson gson = new Gson();
        // Counts listener calls so that the wait loop below can tell whether anything came back.
        AtomicInteger received = new AtomicInteger();
        GamebaseListener listener = (packet, message) -> {
            System.out.println("  <- " + gson.toJson(message));
            received.incrementAndGet();
        };

        // Blank lines are skipped. Each "${server}" in a line becomes the server URL.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.messages")))) {
            if (line.isBlank()) {
                continue;
            }
            String packet = line.replace("${server}", server.url());
            System.out.println("-> " + packet);
            // A non-null reply is the synchronous answer. With null, the answer comes only through
            // the listener.
            String reply = DelegateManager.getInstance().dispatch(packet, listener);
            if (reply != null) {
                System.out.println("  <= " + reply);
                continue;
            }
            // Async: runs the posted work (and plays Android) until a second passes quietly after a
            // reply, or three seconds with none.
            int before = received.get();
            // Each round sleeps 50 ms. 20 quiet rounds make 1 s after a reply, and 60 make 3 s
            // with none. 400 rounds cap the wait at about 20 s. Any new callback in a round resets
            // the quiet count.
            for (int quiet = 0, i = 0; i < 400 && quiet < (received.get() > before ? 20 : 60); i++) {
                int seen = received.get();
                // Runs the work posted to the main looper before playAndroid looks for a started
                // screen.
                shadowOf(Looper.getMainLooper()).idle();
                playAndroid(activity);
                Thread.sleep(50);
                quiet = (received.get() == seen) ? quiet + 1 : 0;
            }
        }

        // The native game's run of the ad wrapper (callbacks to libadmob_game.so) and app guard.
        AdmobGame.take();
        AGAdSubsystem.Initialize(activity);
        AGConsent.requestConsentInfoUpdate(activity, false);
        printCallbacks("initialize, consent update");
        new AGBannerAd(activity, "banner-unit", 0, 0, 1).LoadAd(true);
        printCallbacks("banner");
        AGInterstitialAd interstitial = new AGInterstitialAd(activity, "interstitial-unit", 2);
        interstitial.LoadAd();
        printCallbacks("interstitial load");
        interstitial.Show();
        printCallbacks("interstitial show");
        AGAppOpenAd appOpen = new AGAppOpenAd(activity, "app-open-unit", 3);
        appOpen.LoadAd();
        printCallbacks("app open load");
        appOpen.Show();
        printCallbacks("app open show");
        System.out.println("consent status " + AGConsent.getConsentStatus());
        System.out.println("app guard: su " + Diresu.su("id -u") + ", cd " + Diresu.cd() + ", ed "
                + Diresu.ed(new byte[] {1, 2, 3}) + ", bp " + Diresu.bp(42) + ", cb " + Diresu.cb("id", "src", true, false));
    }

    /**
     * At most one screen is open at a time. A newly started request replaces it.
     */
    private Activity screen;
    private int screenRequest;

    /**
     * Android's part: starts the screen the SDK asked for; when it closes, the engine's activity
     * hands its result to Gamebase, as the engine does from its onActivityResult.
     */
    private void playAndroid(Activity activity) throws ClassNotFoundException {
        // Only intents naming a component are started; others are ignored. When the screen
        // finishes, its result code and intent are handed over once, and the screen is then
        // cleared so the result is not sent twice.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
            screenRequest = started.requestCode;
        }
        if (screen != null && screen.isFinishing()) {
            Gamebase.onActivityResult(screenRequest, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            screen = null;
        }
    }

    private static void printCallbacks(String step) {
        // Posted callbacks have to run before take() is read. "(?m)^" indents every line by two
        // spaces.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.print("ad wrapper, " + step + ":\n" + AdmobGame.take().replaceAll("(?m)^", "  "));
    }
}
