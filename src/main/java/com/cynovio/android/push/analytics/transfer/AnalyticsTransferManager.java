package com.cynovio.android.push.analytics.transfer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.c.QueueFile;
import com.cynovio.android.push.concurrent.NamedExecutorFactory;
import com.cynovio.android.push.token.PushApiRequest;
import com.cynovio.android.push.token.PushApiUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * Sends analytics events to the push analytics API of each event's app key and zone. Events wait
 * in a queue file, files/cynovio/push/analytics-queue, until they are sent, so an event that
 * cannot reach the server is sent with the next one, or on the next start.
 */
public final class AnalyticsTransferManager {
    private static final String TAG = "AnalyticsTransfer";

    private static AnalyticsTransferManager instance;

    @NonNull
    private final QueueFile queue;
    @NonNull
    private final Executor executor = new NamedExecutorFactory("push-analytics").create();

    private AnalyticsTransferManager(@NonNull Context context) throws IOException {
        // The constructor opens the queue before anything can add to it. The flush queued below
        // sends events left over from an earlier run.
        queue = new QueueFile(new File(context.getFilesDir(), "cynovio/push/analytics-queue"), 20 * 1024, true);
        queue.open();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    @NonNull
    public static synchronized AnalyticsTransferManager getInstance(@NonNull Context context) throws IOException {
        // If opening the queue throws, instance stays null, so the next call tries again.
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new AnalyticsTransferManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues the event and sends what the queue holds, in the background.
     */
    public void send(@NonNull final AnalyticsEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                        out.writeObject(event);
                    }
                    // Entries are Java-serialized AnalyticsEvent objects. A queue written by one
                    // build is read by a later one, so a change to AnalyticsEvent's serialized
                    // form makes older entries unreadable, and they are dropped in flush.
                    queue.add(bytes.toByteArray());
                } catch (IOException e) {
                    Logger2.logInfo(TAG, "Failed to queue " + event, e);
                }
                // This runs even when queuing failed, so older entries still go out.
                flush();
            }
        });
    }

    /**
     * Sends the queued events in order. It stops, keeping the rest, at the first event that cannot
     * reach the server; an event the server refuses is dropped.
     */
    private synchronized void flush() {
        byte[] entry;
        while ((entry = queue.peek()) != null) {
            try {
                AnalyticsEvent event;
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(entry))) {
                    event = (AnalyticsEvent) in.readObject();
                }
                String url = PushApiUrls.getAppUrl(ServerZone.parse(event.getServiceZone(), ServerZone.DEFAULT),
                        String.valueOf(event.getAppKey())) + "/analytics/events";
                new PushApiRequest("POST", url, event.toJson()).send();
            } catch (CynoVioPushException e) {
                // A code of -1 leaves the entry at the head and ends this flush. Any other code
                // falls through and removes it.
                if (e.getCode() == -1) {
                    Logger2.logInfo(TAG, "Failed to send analytics events, kept for later", e);
                    return;
                }
                Logger2.logInfo(TAG, "Analytics event refused", e);
            } catch (IOException | ClassNotFoundException | ClassCastException | JSONException e) {
                Logger2.logInfo(TAG, "Dropped an unreadable analytics event", e);
            }
            // Each entry is removed only after it has been sent, refused or found unreadable. If
            // removal fails, the flush stops, because otherwise peek would return the same head
            // entry forever.
            try {
                queue.remove();
            } catch (IOException e) {
                Logger2.logInfo(TAG, "Failed to update the analytics queue", e);
                return;
            }
        }
    }
}
