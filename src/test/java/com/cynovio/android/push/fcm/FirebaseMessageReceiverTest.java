package com.cynovio.android.push.fcm;

import static org.junit.Assert.assertEquals;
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

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.PushInitConfiguration;
import com.cynovio.android.push.PushMessageReceiver;
import com.cynovio.android.push.message.ChannelPushMessage;
import com.cynovio.android.push.notification.CynoVioNotificationService;
import com.cynovio.android.push.notification.NotificationHelper;
import com.cynovio.android.push.notification.NotificationOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

import static com.cynovio.android.push.CynoVioPushTest.await;

/**
 * A message that the Firebase stand-in hands to the app's messaging service, and the taps on the
 * notification the SDK shows for it. The push analytics API is the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiverTest {
    /**
     * Static so one server serves every test: it is started once in startServer, and tests match
     * their own events by message id.
     */
    private static final StandInServer server = new StandInServer();
    private static final String APP_KEY = "receive-app-key";
    /**
     * Static because the static AppReceiver writes to it too. It is copy-on-write because the
     * SDK's listeners may add to it while await polls from the test thread.
     */
    private static final List<String> events = new CopyOnWriteArrayList<>();

    private Application app;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        // This must be set before CynoVioPush.initialize in startApp, because the SDK reads the
        // analytics URL from it. The offline test points it elsewhere and then restores it.
        System.setProperty("cynovio.push.url", server.url());
    }

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // The init providers run here as they would at app start, before initialize below.
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Robolectric.setupContentProvider(FirebasePushInitProvider.class);
        // Registers Activity as the package's MAIN/LAUNCHER activity, the activity that launch()
        // starts from a tap.
        ComponentName launcher = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The cloud SDK on its own: without the manifest's Gamebase receiver, messages go to the SDK's notification.
        shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app.getPackageName(),
                "com.pridalio.android.gamebase.push.receiver.GamebasePushMessageReceiver"));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        CynoVioPush.initialize("FCM", PushInitConfiguration.newBuilder(app, APP_KEY).build());
        // The listeners record fixed strings that tests match exactly, e.g. "received News false"
        // is the title plus the foreground flag.
        CynoVioPush.setOnReceiveMessageListener((m, foreground) -> events.add("received " + m.getTitle() + " " + foreground));
        NotificationHelper.setClickNotificationListener(m -> events.add("clicked " + m.getTitle()));
        NotificationHelper.setReceiveActionListener(a -> events.add("action " + a.getActionType() + " " + a.getMessage().getTitle()));
        // Cleared after initialize, because the list is static and would otherwise keep entries
        // from setup or from an earlier test.
        events.clear();
    }

    /**
     * Extras are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException at extras[i
     * + 1].
     */
    private void deliver(String title, String... extras) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender-1");
        bundle.putString("title", title);
        bundle.putString("body", title + " body");
        // The title doubles as the receipt's messageId, which is how analytics(title) picks out
        // this message's events.
        bundle.putString("messageDeliveryReceiptData", "{\"messageId\":\"" + title + "\"}");
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        FirebaseMessaging.getInstance().deliver(app, new RemoteMessage(bundle));
    }

    private Notification awaitNotification(String title) throws InterruptedException {
        await(() -> find(title) != null);
        return find(title);
    }

    /**
     * Returns the first notification whose EXTRA_TITLE equals the title, or null if there is none.
     */
    private Notification find(String title) {
        for (Notification notification : notifications.getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Each event becomes "appKey event", e.g. "receive-app-key RECEIVED", in the server's order.
     * Tests compare whole lists, so a duplicate event fails them.
     */
    private List<String> analytics(String messageId) {
        return server.pushAnalyticsEvents().stream()
                .filter(e -> e.getAsJsonObject("messageDeliveryReceiptData").get("messageId").getAsString().equals(messageId))
                .map(e -> e.get("appKey").getAsString() + " " + e.get("event").getAsString())
                .collect(Collectors.toList());
    }

    /**
     * Robolectric does not fire a PendingIntent, so its saved intent is used to create the
     * activity directly.
     */
    private static void launch(PendingIntent pendingIntent) {
        Robolectric.buildActivity(Activity.class, shadowOf(pendingIntent).getSavedIntent()).create();
    }

    @Test
    public void aMessageShowsTheSdkNotificationWithItsGroupAndSendsReceived() throws Exception {
        deliver("News", "richMessage", "{\"group\":{\"key\":\"g1\",\"description\":\"Summary\"}}");

        Notification notification = awaitNotification("News");
        assertEquals("News body", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("g1", notification.getGroup());
        // Only one channel is expected to exist, so the first one is the channel the SDK made.
        NotificationChannel channel = notifications.getNotificationChannels().get(0);
        assertEquals(channel.getId(), notification.getChannelId());
        assertTrue(channel.getId().startsWith("TOAST-"));
        assertTrue(notifications.getAllNotifications().stream()
                .anyMatch(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && "g1".equals(n.getGroup())));
        await(() -> analytics("News").equals(List.of(APP_KEY + " RECEIVED")));
        // The flag is false because this test starts no activity, so the app is in the background.
        assertTrue(events.contains("received News false"));
    }

    @Test
    public void aMessageWithImagesShowsTheLargeIconAndTheBigPicture() throws Exception {
        File image = File.createTempFile("push", ".png");
        // A 300x200 PNG in a temp file gives a file: URL, so the image loads without a network.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        String url = image.toURI().toString();

        deliver("Picture", "richMessage", "{\"largeIcon\":{\"url\":\"" + url + "\"},\"media\":{\"url\":\"" + url + "\"}}");

        Notification notification = awaitNotification("Picture");
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void inTheForegroundTheNotificationIsShownOnlyWhenTheOptionsAllowIt() throws Exception {
        // setup() brings an activity to resumed, which puts the app in the foreground; the message
        // is then received with the flag true.
        Robolectric.buildActivity(Activity.class).setup();

        deliver("Hidden");
        await(() -> events.contains("received Hidden true"));
        assertNull(find("Hidden"));

        // The default options hide notifications in the foreground, as the first delivery shows;
        // only this override lets "Shown" appear.
        NotificationHelper.setOptions(app, NotificationOptions.createDefault().toBuilder().setForegroundEnabled(true).build());
        deliver("Shown");
        awaitNotification("Shown");
    }

    @Test
    public void aTapOpensTheAppSendsOpenedAndCallsTheClickListener() throws Exception {
        deliver("Tap");
        launch(awaitNotification("Tap").contentIntent);

        await(() -> events.contains("clicked Tap"));
        await(() -> analytics("Tap").equals(List.of(APP_KEY + " RECEIVED", APP_KEY + " OPENED")));
    }

    @Test
    public void aButtonCancelsTheNotificationSendsOpenedAndCallsTheActionListener() throws Exception {
        deliver("Button", "richMessage", "{\"buttons\":[{\"name\":\"Play\",\"type\":\"OPEN_APP\"}]}");
        Notification notification = awaitNotification("Button");
        assertEquals("Play", notification.actions[0].title.toString());

        launch(notification.actions[0].actionIntent);

        await(() -> events.contains("action OPEN_APP Button"));
        // A button tap removes the notification, unlike a plain tap.
        assertNull(find("Button"));
        await(() -> analytics("Button").equals(List.of(APP_KEY + " RECEIVED", APP_KEY + " OPENED")));
    }

    @Test
    public void aTapThroughTheNotificationServiceSendsOpenedCallsTheClickListenerAndOpensTheUrl() throws Exception {
        // This replaces the listener from startApp, so no "received" event is recorded here. Each
        // message's tap intent runs straight through CynoVioNotificationService.
        CynoVioPush.setOnReceiveMessageListener((m, foreground) -> {
            PendingIntent tap = NotificationHelper.createPendingIntent(app, m, null);
            Robolectric.buildIntentService(CynoVioNotificationService.class, shadowOf(tap).getSavedIntent()).handleIntent();
        });

        deliver("Legacy", "clickUrl", "https://example.com/event");

        await(() -> events.contains("clicked Legacy"));
        // The clickUrl is opened as a started activity, with the URL as its data.
        assertEquals("https://example.com/event", shadowOf(app).getNextStartedActivity().getDataString());
        await(() -> analytics("Legacy").equals(List.of(APP_KEY + " RECEIVED", APP_KEY + " OPENED")));
    }

    @Test
    public void anEventThatCannotReachTheServerIsKeptAndSentWithTheNextOne() throws Exception {
        // Starting and then shutting down a server yields a URL that refuses connections.
        StandInServer down = new StandInServer();
        down.start();
        down.shutdown();
        System.setProperty("cynovio.push.url", down.url());
        // Debug mode is switched on before waiting on the AnalyticsTransfer log line.
        CynoVioSdk.setDebugMode(true);
        try {
            deliver("Offline");
            await(() -> ShadowLog.getLogsForTag("AnalyticsTransfer").stream().anyMatch(l -> l.msg.contains("kept for later")));
        } finally {
            // Restored in finally, even if the wait fails, so later tests reach the live server.
            System.setProperty("cynovio.push.url", server.url());
        }

        // The next event to send carries the kept one along with it.
        deliver("Online");

        await(() -> analytics("Online").size() == 1);
        // The kept RECEIVED event reaches the server exactly once, not once per retry.
        assertEquals(List.of(APP_KEY + " RECEIVED"), analytics("Offline"));
    }

    /** An app's receiver of push messages, which shows the SDK's notification as a game's does. */
    public static class AppReceiver extends PushMessageReceiver {
        @Override
        public void onMessageReceived(@NonNull Context context, @NonNull ChannelPushMessage message) {
            events.add("app receiver " + message.getMessage().getTitle());
            notify(context, message);
        }
    }

    @Test
    public void withAnAppReceiverTheMessageIsBroadcastToItInsteadOfShown() throws Exception {
        ComponentName receiver = new ComponentName(app, AppReceiver.class);
        // A receiver registered for MESSAGE_EVENT makes the SDK broadcast the message to it
        // instead of showing it.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
                new IntentFilter("com.pridalio.android.push.MESSAGE_EVENT"));

        deliver("Broadcast");

        await(() -> events.contains("received Broadcast false"));
        assertNull(find("Broadcast"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(receiver, broadcast.getComponent());
        assertEquals("sender-1", broadcast.getStringExtra("com.cynovio.push.sender"));

        // The broadcast is handed to the receiver by hand; the notification appears only after its
        // notify call.
        new AppReceiver().onReceive(app, broadcast);
        assertTrue(events.contains("app receiver Broadcast"));
        awaitNotification("Broadcast");
    }
}
