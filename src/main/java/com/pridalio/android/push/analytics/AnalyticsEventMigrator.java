/*
 * Moves events left in a legacy on-disk analytics queue to the current analytics sender.
 * migrateQueue returns at once when the queue file is absent. Otherwise it starts a background
 * thread that opens the queue and dequeues entries until it is empty. Each entry is deserialized
 * into a legacy AnalyticsEvent, converted by AnalyticsEventConverter and sent through
 * AnalyticsEventHelper. When the loop finishes, the queue is closed and its file deleted.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.analytics.AnalyticsEventHelper;
import com.cynovio.android.push.analytics.c.QueueFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * 이전 Analytics 이벤트 큐에 남은 이벤트를 새 Analytics 로 옮기는 역할을 한다.
 */
public class AnalyticsEventMigrator {

    /**
     * 이전 Analytics 이벤트 큐 파일이 있으면 별도 스레드에서 이벤트를 옮기고 큐 파일을 삭제한다.
     *
     * @param context 애플리케이션 컨텍스트
     */
    public void migrateQueue(@NonNull final Context context) {
        // The path is relative to the app's internal files directory. When the file is missing, no
        // thread is created.
        final File queueFile = new File(context.getFilesDir(), "toast/push/analytics-queue");
        if (!queueFile.exists()) {
            return;
        }

        // The thread keeps only the application context, so an Activity passed in is not held by
        // it.
        final Context applicationContext = context.getApplicationContext();
        // The values 20 * 1024 = 20480 and true are passed to QueueFile as given.
        final QueueFile queue = new QueueFile(queueFile, 20 * 1024, true);

        new QueueMigrationThread(applicationContext, queue).start();
    }

    private static class QueueMigrationThread extends Thread {
        @NonNull
        private final Context context;
        @NonNull
        private final QueueFile queue;

        public QueueMigrationThread(@NonNull final Context context, @NonNull final QueueFile queue) {
            this.context = context;
            this.queue = queue;
        }

        @Override
        public void run() {
            try {
                queue.open();
                while (!queue.isEmpty()) {
                    try {
                        // Each entry holds the Java-serialized bytes of one legacy event.
                        final ByteArrayInputStream bais = new ByteArrayInputStream(queue.dequeue());
                        final ObjectInputStream ois = new ObjectInputStream(bais);
                        final AnalyticsEvent legacyEvent = (AnalyticsEvent) ois.readObject();
                        final com.cynovio.android.push.analytics.AnalyticsEvent event = AnalyticsEventConverter.convert(context, legacyEvent);
                        AnalyticsEventHelper.sendEvent(context, event);
                    } catch (final IOException | ClassNotFoundException ignored) {
                        // A per-entry I/O or class-lookup failure is logged, and the loop moves on
                        // to the next entry.
                        Logger2.logError("AnalyticsEventMigrator", "Failed to send event");
                    }
                }
                // The delete below is reached only if open, the loop and close finish without an
                // IOException. Otherwise the outer catch logs the error and the file stays in
                // place.
                queue.close();

                // 이전 버전 Queue 파일 삭제
                if (!queue.getFile().delete()) {
                    Logger2.logError("AnalyticsEventMigrator", "Failed to delete toast analytics event queue file.");
                }
            } catch (final IOException e) {
                Logger2.logErrorWithCause("AnalyticsEventMigrator", "An error occurred during analytics event migration.", e);
            }
        }
    }
}
