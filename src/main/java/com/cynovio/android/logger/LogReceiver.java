/*
 * Buffers incoming logs in a bounded queue and processes them on one background thread. Each pass
 * takes everything queued, runs every enricher over every log, lets each enabled filter remove
 * logs, and hands the rest to the listener as one list. Filters and enrichers are kept in
 * copy-on-write lists, so they can be added while the thread is iterating over them. Nothing
 * leaves the queue until start() has run.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.j.LogSendResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

@SuppressWarnings({"NullableProblems", "ClassCanBeStatic"})
class LogReceiver {
    @Nullable
    private ReceiverListener listener;

    // Capacity is 2048; offer returns false instead of waiting once the queue is full.
    private final BlockingQueue<LogData> queue = new LinkedBlockingDeque<>(2048);

    private final List<LogSendResult> filters = new CopyOnWriteArrayList<>();
    private final List<MetadataCollector> enrichers = new CopyOnWriteArrayList<>();

    @Nullable
    private DispatchThread thread;

    private void dispatchReady(@NonNull List<LogData> logs) {
        ReceiverListener listener = this.listener;
        if (listener != null) {
            listener.onReady(logs);
        }
    }

    private void dispatchFiltered(@NonNull List<LogData> logs, @NonNull LogSendResult filter) {
        ReceiverListener listener = this.listener;
        if (listener != null) {
            listener.onFiltered(logs, filter);
        }
    }

    private void startThread() {
        synchronized (this) {
            // The null check under the lock keeps repeated start() calls from launching a second
            // dispatch thread.
            if (thread == null) {
                thread = new DispatchThread();
                thread.start();
            }
        }
    }

    void start() {
        startThread();
    }

    void addFilter(@NonNull LogSendResult filter) {
        filters.add(filter);
    }

    void addEnricher(@NonNull MetadataCollector enricher) {
        enrichers.add(enricher);
    }

    void setListener(@Nullable ReceiverListener listener) {
        this.listener = listener;
    }

    boolean offer(@NonNull LogData log) {
        return queue.offer(log);
    }

    /**
     * Dispatching thread.
     *
     */
    private class DispatchThread extends Thread {
        @Override
        public void run() {
            List<LogData> remains;
            List<LogData> toRemove;
            List<LogData> logs;

            // The loop ends only when the thread is interrupted and the queue is empty, so logs
            // already queued are still processed after an interrupt.
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    // Take items from queue
                    logs = takeBatch();

                    // Collect metadata
                    for (MetadataCollector enricher : enrichers) {
                        for (LogData log : logs) {
                            // Each enricher sees a copy and cannot change the log directly; its
                            // returned map is merged in before the next enricher runs over the
                            // batch, so later enrichers see the results of earlier ones.
                            log.putAll(enricher.enrich(new LogData(log)));
                        }
                    }

                    // Filtering
                    remains = new ArrayList<>(logs);
                    for (LogSendResult filter : filters) {
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        toRemove = new ArrayList<>();

                        // Collect logs to filter
                        for (LogData log : remains) {
                            // Only a result of 1 removes a log. Filters run in the order added,
                            // and each sees only what earlier filters kept. Example: with five
                            // logs, if the first filter removes two, the second sees three, and
                            // those two go to onFiltered together with the first filter.
                            if (1 == filter.filter(new LogData(log))) {
                                toRemove.add(log);
                            }
                        }

                        // If there are removable items remove them and dispatch
                        if (toRemove.size() > 0) {
                            remains.removeAll(toRemove);
                            dispatchFiltered(toRemove, filter);
                        }
                    }

                    // Send to sender if there is a ready item
                    if (remains.size() > 0) {
                        dispatchReady(remains);
                    }

                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                    // Check if there are remaining items in the queue
                    Thread.currentThread().interrupt();
                }
            }
        }

        private List<LogData> takeBatch() throws InterruptedException {
            List<LogData> logs = new ArrayList<>();

            do {
                // take blocks until at least one log arrives; the loop then keeps taking while
                // more are queued, so each batch holds one or more logs.
                logs.add(queue.take());
            } while (!queue.isEmpty());

            return logs;
        }
    }

    interface ReceiverListener {
        void onReady(@NonNull List<LogData> logs);

        void onFiltered(@NonNull List<LogData> logs, @NonNull LogSendResult filter);
    }
}
