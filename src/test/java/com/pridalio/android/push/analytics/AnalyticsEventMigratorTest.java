package com.pridalio.android.push.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushTest;
import com.cynovio.android.push.PushInitConfiguration;
import com.cynovio.android.push.analytics.c.QueueFile;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;

import standin.server.StandInServer;

/**
 * Events that an older SDK left in its analytics queue reach the stand-in push analytics API when
 * push starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventMigratorTest {
    @Test
    public void theLegacyQueueIsSentAndDeletedWhenPushStarts() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        // Set before the init provider runs, so push talks to this server.
        System.setProperty("cynovio.push.url", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CynoVioInitProvider.class);

        // Strings are written in the order createFromParcel reads them, then the parcel is rewound
        // before reading.
        Parcel parcel = Parcel.obtain();
        for (String value : new String[] {"legacy-app-key", "alpha", "FCM", "OPENED", "{\"messageId\":\"old\"}",
                "2020-01-02T03:04:05.006+09:00"}) {
            parcel.writeString(value);
        }
        parcel.setDataPosition(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The event is Java-serialized; those bytes are one element of the legacy queue.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(AnalyticsEvent.CREATOR.createFromParcel(parcel));
        }
        File legacyFile = new File(app.getFilesDir(), "toast/push/analytics-queue");
        QueueFile legacyQueue = new QueueFile(legacyFile, 20 * 1024, true);
        legacyQueue.add(bytes.toByteArray());

        CynoVioPush.initialize("FCM", PushInitConfiguration.newBuilder(app, "new-app-key").build());

        // The event keeps the app key it was queued with, not new-app-key.
        CynoVioPushTest.await(() -> server.pushAnalyticsEvents().size() == 1);
        JsonObject event = server.pushAnalyticsEvents().get(0);
        assertEquals("legacy-app-key", event.get("appKey").getAsString());
        assertEquals("OPENED", event.get("event").getAsString());
        assertEquals("2020-01-02T03:04:05.006+09:00", event.get("eventDateTime").getAsString());
        assertEquals("old", event.getAsJsonObject("messageDeliveryReceiptData").get("messageId").getAsString());
        // The file is deleted after sending and not within initialize, so this waits for it.
        CynoVioPushTest.await(() -> !legacyFile.exists());
        server.shutdown();
    }
}
