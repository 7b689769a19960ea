package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.NotificationHelper;
import com.cynovio.android.push.notification.NotificationOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.gamebase.push.fcm.PushFCMListener;
import com.pridalio.android.gamebase.push.listener.PushRegisterListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.toastpush.ToastPushNullChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.StandInServer;

/**
 * The game push layer (GamebaseToastPush over the push adapter and the cloud push SDK) against the
 * stand-in server and the Firebase stand-in, with the push app key from the stand-in's launching.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest extends StandInServerTest {
    /**
     * Static and copy-on-write because the handler added in startApp writes to it from callback
     * threads while the tests read and poll it.
     */
    private static final List<String> events = new CopyOnWriteArrayList<>();

    private Application app;
    private Activity activity;
    private String appKey;
    private GamebaseToastPush toastPush;

    /** App start, Gamebase.initialize and a guest login, then a push module as GamebaseCore makes it with the launching's push app key. */
    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the package a MAIN/LAUNCHER activity, so a lookup of the app's launch intent
        // resolves to something.
        ComponentName launcher = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The handler manager outlives each test, so old handlers are cleared before this test's
        // one is added; otherwise every event would be recorded once per earlier test.
        GamebaseEventHandlerManager.clearHandlers();
        GamebaseEventHandlerManager.addHandler(m -> events.add(m.category + " " + m.data));
        events.clear();

        activity = StandInAuth.start(false);
        // Registration needs a logged-in user: after logout it fails with code 2, as shown further
        // down.
        assertNull(StandInAuth.<AuthToken>call(cb -> Gamebase.login(activity, "guest", cb)).error);
        // Read only after initialize, because the push app key comes from the launching.
        appKey = LaunchingModule.getInstance().getAppKey("push");

        toastPush = new GamebaseToastPush(activity, "FCM", new GamebaseToastPushInitSettings(appKey, "FCM", "real"));
        // Null means the adapter is up. A GamebaseToastPush without this call answers
        // queryTokenInfo with code 10.
        assertNull(toastPush.initializePushAdapter());
    }

    /**
     * Only a non-null value ends the wait, so callers wrap a possibly null answer in an array.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        StandInApp.await(() -> result.get() != null);
        return result.get();
    }

    private GamebaseException registerPush(PushConfiguration configuration, GamebaseNotificationOptions options)
            throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The array keeps the reference non-null even when the error is null on success.
        GamebaseCallback callback = e -> result.set(new Object[] {e});
        // Null options takes the call without options, which leaves the current notification
        // options as they are.
        if (options == null) {
            ToastPushNullChecker.registerPush(toastPush, activity, configuration, callback);
        } else {
            ToastPushNullChecker.registerPushWithOptions(toastPush, activity, configuration, options, callback);
        }
        return (GamebaseException) await(result)[0];
    }

    /** A query's answer: [data, error]. */
    private static <T> Object[] query(Class<T> type, Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept((data, e) -> result.set(new Object[] {data, e}));
        return await(result);
    }

    private static String firebaseToken() {
        // The token the adapter registered, compared with what the server and queryTokenInfo
        // answer.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void registerPushWithOptionsRegistersTheTokenStoresAndAppliesTheOptions() throws Exception {
        List<String> told = new CopyOnWriteArrayList<>();
        // Each registration adds "appKey adAgreement priority error"; a success ends in "null".
        toastPush.addListener((PushRegisterListener) (settings, configuration, options, e) ->
                told.add(settings.getAppKey() + " " + configuration.adAgreement + " " + options.getPriority() + " " + e));
        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder()
                .enableForeground(true).enableBadge(false).setPriority(2).build();

        // Arguments map as stored below: the first to isNotificationAgreement, then ad, night-ad
        // and language.
        assertNull(registerPush(new PushConfiguration(true, true, false, "ko"), options));

        JsonObject stored = server.pushTokens(appKey).get(0);
        assertEquals(firebaseToken(), stored.get("token").getAsString());
        assertTrue(stored.get("isNotificationAgreement").getAsBoolean());
        assertTrue(stored.get("isAdAgreement").getAsBoolean());
        assertFalse(stored.get("isNightAdAgreement").getAsBoolean());
        assertEquals("ko", stored.get("language").getAsString());
        NotificationOptions applied = NotificationHelper.getOptions(app);
        assertTrue(applied.isForegroundEnabled());
        assertFalse(applied.isBadgeEnabled());
        assertEquals(2, applied.getPriority());
        // The options are also kept encrypted under this key, which the app-start test seeds to
        // have them applied at launch.
        assertEquals(options.toJsonString(), PreferencesUtil.getEncryptedString("gamebase.push.notification.options", null));
        assertEquals(List.of(appKey + " true 2 null"), told);
    }

    @Test
    public void registerPushWithoutOptionsKeepsTheOptionsAndQueryPushAnswersTheAgreement() throws Exception {
        // A marker priority of -1, so the test can see that a registration without options keeps
        // it.
        NotificationHelper.setOptions(app, NotificationOptions.createDefault().toBuilder().setPriority(-1).build());

        // No language is given here; queryPush then answers Gamebase's display language code.
        assertNull(registerPush(new PushConfiguration(true, false, true), null));

        Object[] result = query(PushConfiguration.class, cb -> ToastPushNullChecker.queryPush(toastPush, activity, cb));
        PushConfiguration configuration = (PushConfiguration) result[0];
        assertNull(result[1]);
        assertTrue(configuration.pushEnabled);
        assertFalse(configuration.adAgreement);
        assertTrue(configuration.adAgreementNight);
        assertEquals(Gamebase.getDisplayLanguageCode(), configuration.displayLanguageCode);
        assertEquals(-1, NotificationHelper.getOptions(app).getPriority());
    }

    @Test
    public void queryTokenInfoAnswersTheRegisteredToken() throws Exception {
        assertNull(registerPush(new PushConfiguration(true, true, true, "en"), null));

        Object[] result = query(GamebasePushTokenInfo.class, cb -> ToastPushNullChecker.queryTokenInfo(toastPush, activity, cb));
        GamebasePushTokenInfo info = (GamebasePushTokenInfo) result[0];
        assertNull(result[1]);
        assertEquals("FCM", info.pushType);
        assertEquals(firebaseToken(), info.token);
        assertEquals("en", info.languageCode);
        assertTrue(info.agreement.pushEnabled && info.agreement.adAgreement && info.agreement.adAgreementNight);
        assertNotNull(info.registeredDateTime);
    }

    @Test
    public void aCloudPushFailureComesBackAsAPushLibraryErrorWithTheCloudCode() throws Exception {
        // Started and then shut down, so its URL has nothing listening and the cloud push call
        // fails.
        StandInServer down = new StandInServer();
        down.start();
        down.shutdown();
        System.setProperty("cynovio.push.url", down.url());
        // Restored in finally so the later tests reach the live server again.
        try {
            GamebaseException error = registerPush(new PushConfiguration(true, false, false), null);
            assertEquals(GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, error.getCode());
            // The cloud error's code becomes the detail code, and its name and code open the
            // message, e.g. "API_SERVER_ERROR(104) : ".
            assertEquals(104, error.getDetailCode());
            assertTrue(error.getDetailMessage(), error.getDetailMessage().startsWith("API_SERVER_ERROR(104) : "));
        } finally {
            System.setProperty("cynovio.push.url", server.url());
        }
    }

    @Test
    public void notificationOptionsComeBackAsTheyWereGiven() throws Exception {
        NotificationHelper.setOptions(app, null);
        // With no options set, the answer equals the builder's defaults.
        assertEquals(GamebaseNotificationOptions.newBuilder().build().toJsonString(),
                ToastPushNullChecker.getNotificationOptions(toastPush, activity).toJsonString());

        // Any raw resource serves as a sound file.
        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder()
                .enableForeground(true).setPriority(-2).setSoundFileName("defaultlocalizedstring").build();
        assertNull(registerPush(new PushConfiguration(true, false, false), options));

        assertEquals(options.toJsonString(), ToastPushNullChecker.getNotificationOptions(toastPush, activity).toJsonString());
    }

    @Test
    public void notificationsAreAllowedUnlessTheAppOrOneChannelIsBlocked() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No channels and notifications enabled: allowed.
        assertEquals(Boolean.TRUE, query(Boolean.class, cb -> ToastPushNullChecker.queryNotificationAllowed(toastPush, activity, cb))[0]);

        // A single channel with IMPORTANCE_NONE is enough to answer false.
        manager.createNotificationChannel(new NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE));
        assertEquals(Boolean.FALSE, query(Boolean.class, cb -> ToastPushNullChecker.queryNotificationAllowed(toastPush, activity, cb))[0]);

        // The channel is removed first, so the next false comes from the app-level switch alone.
        manager.deleteNotificationChannel("muted");
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(Boolean.FALSE, query(Boolean.class, cb -> ToastPushNullChecker.queryNotificationAllowed(toastPush, activity, cb))[0]);
    }

    @Test
    public void pushNeedsGamebaseInitializedAPushModuleAndALoggedInUser() throws Exception {
        List<Integer> told = new CopyOnWriteArrayList<>();
        toastPush.addListener((PushRegisterListener) (settings, configuration, options, e) -> told.add(e.getCode()));
        // The order of these checks matters. Each one fakes one missing condition and restores the
        // one before it, so every code comes from a single cause.
        assertNull(StandInAuth.callPlain(cb -> Gamebase.logout(activity, cb)));
        assertEquals(2, registerPush(new PushConfiguration(true, false, false), null).getCode());
        // Set by reflection to fake a Gamebase that isn't initialized, then set back before the
        // adapter check. Otherwise that check would answer 1 instead of 10.
        Field initialized = GamebaseCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(GamebaseCore.getInstance(), false);
        assertEquals(1, ((GamebaseException) query(PushConfiguration.class, cb -> ToastPushNullChecker.queryPush(toastPush, activity, cb))[1]).getCode());
        // Without initialization there are no options to answer: null.
        assertNull(ToastPushNullChecker.getNotificationOptions(toastPush, activity));
        initialized.setBoolean(GamebaseCore.getInstance(), true);
        GamebaseToastPush withoutAdapter = new GamebaseToastPush(activity, "FCM", new GamebaseToastPushInitSettings(appKey, "FCM", "real"));
        assertEquals(10, ((GamebaseException) query(GamebasePushTokenInfo.class, cb -> ToastPushNullChecker.queryTokenInfo(withoutAdapter, activity, cb))[1]).getCode());
        // A null push module answers code 1 as well.
        assertEquals(1, ((GamebaseException) query(GamebasePushTokenInfo.class, cb -> ToastPushNullChecker.queryTokenInfo(null, activity, cb))[1]).getCode());
        // Only registerPush tells the listeners; the query failures add nothing.
        assertEquals(List.of(2), told);
    }

    /**
     * Extras come in key/value pairs, e.g. ("campaign", "c1"); an odd count runs past the array.
     * The body is always the title plus " body".
     */
    private static void deliver(Context context, String title, String... extras) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", title + " body");
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        FirebaseMessaging.getInstance().deliver(context, new RemoteMessage(bundle));
    }

    private Notification awaitNotification(String title) throws InterruptedException {
        StandInApp.await(() -> find(title) != null);
        assertNotNull(title, find(title));
        return find(title);
    }

    /**
     * Answers the first notification whose title matches, or null. Titles must therefore be unique
     * within a test.
     */
    private Notification find(String title) {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (Notification notification : notifications.getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Robolectric does not fire a PendingIntent. Creating an activity with its saved intent plays
     * the tap.
     */
    private static void launch(PendingIntent pendingIntent) {
        Robolectric.buildActivity(Activity.class, shadowOf(pendingIntent).getSavedIntent()).create();
    }

    @Test
    public void atAppStartTheStoredOptionsApplyAndMessagesTapsAndButtonsBecomeGamebaseEvents() throws Exception {
        // Stored before the provider starts, because the provider applies the stored options at
        // app start. Priority -2 shows that they were applied.
        PreferencesUtil.putEncryptedString("gamebase.push.notification.options",
                GamebaseNotificationOptions.newBuilder().setPriority(-2).build().toJsonString());
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        assertEquals(-2, NotificationHelper.getOptions(app).getPriority());

        // One button in the rich message gives the notification actions[0].
        deliver(app, "News", "richMessage", "{\"buttons\":[{\"name\":\"Play\",\"type\":\"OPEN_APP\"}]}");
        Notification notification = awaitNotification("News");
        launch(notification.contentIntent);
        launch(notification.actions[0].actionIntent);
        // One event each for receipt, content tap and button tap.
        StandInApp.await(() -> events.size() == 3);

        // The escaped quotes show that isForeground sits inside a JSON string nested in the event
        // data.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("pushReceivedMessage {\"id\":") && e.contains("\\\"isForeground\\\":true")));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("pushClickMessage {\"id\":") && e.contains("\"title\":\"News\"")));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("pushClickAction {\"actionType\":\"OPEN_APP\",\"message\":{\"id\":")));
    }

    @Test
    public void theGamebaseReceiverShowsAMessageUnlessItLacksAMandatoryExtraOrHasABlacklistedOne() throws Exception {
        // The receiver's rules come from application meta-data: one mandatory extra and a
        // comma-separated blacklist.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.gamebase.sdk.push.receiver.notify_rule_mandatory", "campaign");
        metaData.putString("com.gamebase.sdk.push.receiver.notify_rule_blacklist", "silent,test");

        // Plain lacks the mandatory extra. Silent has it but also carries the blacklisted "test".
        // Only Campaign passes both rules.
        deliver(app, "Plain");
        deliver(app, "Silent", "campaign", "c1", "test", "1");
        deliver(app, "Campaign", "campaign", "c1");

        // Only the shown message can be awaited; the absence of the other two is checked after it
        // appears.
        awaitNotification("Campaign");
        assertNull(find("Plain"));
        assertNull(find("Silent"));
    }

    @Test
    public void pushFcmListenerShowsItsOwnNotificationWithTheCustomLayout() throws Exception {
        // The title color is given as RRGGBB hex without alpha.
        Intent intent = new Intent().putExtra("com.cynovio.push.message", new CynoVioPushMessage(app, "FCM", "Event", "Event body",
                new HashMap<>(Map.of("title", "Event", "body", "Event body", "gamebase_push_title_color", "FF0000"))));

        // The game is on screen: the listener shows its notification only with the screen off.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        new PushFCMListener().onReceive(app, intent);

        Notification notification = awaitNotification("Event");
        // The listener posts on its own channel, not on the push SDK's.
        assertEquals("Gamebase Notification", notification.getChannelId());
        View view = notification.contentView.apply(app, null);
        // The view id is looked up by its resource name in the app's package.
        TextView title = view.findViewById(app.getResources().getIdentifier("notification.title", "id", app.getPackageName()));
        assertEquals("Event", title.getText().toString());
        // "FF0000" becomes an opaque color: 0xFFFF0000.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
    }

}
