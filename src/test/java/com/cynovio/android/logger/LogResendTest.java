package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.logger.j.LogSendResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogResendTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aLogThatCannotBeSentIsSavedAndSentWhenTheNetworkComesBack() throws Exception {
        // Port 0 picks a free port; the socket is closed at once so nothing listens there until
        // the server starts on it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Nothing listens there yet.
        System.setProperty("cynovio.logger.url", "http://127.0.0.1:" + port);
        // Runs after the property is set, so the logger uses the address where nothing listens
        // yet.
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();

        List<String> events = new CopyOnWriteArrayList<>();
        LoggerApi logger = LoggerRegistry.getInstance().createLogger(context,
                new LoggerOptions.LoggerConfigurationBuilder().setAppKey("offline-app-key").build());
        logger.setListener(new LoggerApi.LoggerListener2() {
            public void onEntryAccepted(@NonNull LoggerApi l, @NonNull LogEntry2 entry) {
                events.add("sent " + entry.getBody());
            }

            public void onEntryWithDetail(@NonNull LoggerApi l, @NonNull LogEntry2 entry, @NonNull LogSendResult filter) {
                events.add("filtered " + entry.getBody());
            }

            public void onEntryLogged(@NonNull LoggerApi l, @NonNull LogEntry2 entry) {
                events.add("saved " + entry.getBody());
            }

            public void onEntryFailed(@NonNull LoggerApi l, @NonNull LogEntry2 entry, @NonNull Exception e) {
                events.add("failed " + entry.getBody());
            }
        });

        // The send fails, so the entry is saved rather than reported as failed.
        logger.warn("NORMAL", "while offline", Map.of());
        await(() -> events.contains("saved while offline"));
        // An older batch that cannot be read, as when the process died while saving it.
        File broken = new File(context.getFilesDir(), "cynovio/logs/offline-app-key/" + new UUID(0, 0));
        // An empty file in this app key's log directory; the resend must get past it and remove
        // it.
        assertTrue(broken.createNewFile());

        StandInServer server = new StandInServer();
        server.start(port);
        try {
            // The connectivity broadcast starts the resend.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broken file is gone once a resend has run.
            await(() -> !broken.exists());
            // The network drops and comes back once more.
            ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // The network drops and comes back, each time with a broadcast, so the resend runs
            // again; a single log on the server shows a sent entry is not sent twice.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Delivers the disconnect before the network is restored.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(connectivity).setActiveNetworkInfo(network);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> events.contains("sent while offline"));

            assertEquals(1, server.receivedLogs().size());
            assertEquals("while offline", server.receivedLogs().get(0).get("body").getAsString());
            // The entry was saved, then sent, with no failed or filtered event.
            assertEquals(List.of("saved while offline", "sent while offline"), events);
        } finally {
            server.shutdown();
        }
    }
}
