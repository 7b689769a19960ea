/*
 * Turns lists of logs into LogBatch objects on a bounded queue and sends them one at a time from a
 * single worker thread, keeping a copy in LogStorage when a send must be retried. After each batch
 * that is not retried, its stored copy is deleted and one stored batch, if any, is loaded back
 * onto the queue, so stored batches are resent one per completed send. A network callback pushes
 * an empty batch when connectivity returns, which wakes the worker to do that reload even when
 * nothing new is waiting. Results reach a single SendListener as sent, stored or error lists.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.api.LoggingClient;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingRequest;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.api.LoggingResultItem;
import com.cynovio.android.logger.api.LoggingUrls;
import com.cynovio.android.logger.storage.LogStorage;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.network.ConnectivityInfo;
import com.cynovio.android.network.NetworkChangeReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

@SuppressWarnings({"NullableProblems", "Convert2Lambda", "ClassCanBeStatic"})
class LogSender {
    @NonNull
    private final Context context;

    @NonNull
    private final URL url;

    @NonNull
    private final String appKey;

    @Nullable
    private SendListener listener;

    @NonNull
    private final BlockingQueue<LogBatch> pending;

    @Nullable
    private NetworkChangeReceiver networkListener;

    @Nullable
    private SendThread sendThread;

    LogSender(
            @NonNull Context context,
            @NonNull URL url,
            @NonNull String appKey
    ) {
        // The application context is kept so the sender does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.url = url;
        this.appKey = appKey;
        // Holds at most 2048 batches. enqueue waits for room, whereas the worker's own offer calls
        // return false without waiting.
        this.pending = new LinkedBlockingDeque<>(2048);
    }

    LogSender(
            @NonNull Context context,
            @NonNull LogCategory category,
            @NonNull ServerZone zone,
            @NonNull String appKey
    ) throws MalformedURLException {
        this(
                context,
                LoggingUrls.getLogUrl(category, zone),
                appKey
        );
    }

    LogSender(
            @NonNull Context context,
            @NonNull String host,
            @NonNull LogCategory category,
            @NonNull String appKey
    ) throws MalformedURLException {
        this(
                context,
                LoggingUrls.getLogUrlForHost(host, category),
                appKey
        );
    }

    private void notifySent(@NonNull List<LogData> logs) {
        SendListener listener = this.listener;
        if (listener != null) {
            listener.onSent(logs);
        }
    }

    private void notifyError(@NonNull List<LogData> logs, @NonNull Exception exception) {
        SendListener listener = this.listener;
        if (listener != null) {
            listener.onError(logs, exception);
        }
    }

    private void notifyStored(@NonNull List<LogData> logs) {
        SendListener listener = this.listener;
        if (listener != null) {
            listener.onStored(logs);
        }
    }

    private void startSendThread() {
        synchronized (this) {
            if (sendThread == null) {
                sendThread = new SendThread();
                sendThread.start();
            }
        }
    }

    private void registerNetworkCallback() {
        synchronized (this) {
            networkListener = new NetworkChangeReceiver() {
                @Override
                public void onNetworkChanged(NetworkInfo info) {
                    // A null info or a disconnected network is ignored; only a connected state
                    // queues the empty wake-up batch.
                    boolean connected = info != null && info.isConnected();
                    if (connected) {
                        enqueueEmpty();
                    }
                }
            };
            ConnectivityInfo.registerReceiver(context, networkListener);
        }
    }

    void enqueue(@NonNull List<LogData> logs) throws InterruptedException {
        pending.put(new LogBatch(logs));
    }

    void setListener(@Nullable SendListener listener) {
        this.listener = listener;
    }

    void start() {
        startSendThread();
        registerNetworkCallback();
    }

    @VisibleForTesting
    void enqueueEmpty() {
        // An empty batch is added only when nothing is pending, since any queued batch already
        // wakes the worker.
        if (!pending.isEmpty()) {
            return;
        }

        LogBatch batch = new LogBatch();
        pending.offer(batch);
    }

    @WorkerThread
    private void queueStoredBatch() throws InterruptedException {
        LogBatch batch = loadBatch();
        if (batch != null) {
            pending.offer(batch);
        }
    }

    @WorkerThread
    private void saveAndSend(@NonNull LogBatch batch) throws InterruptedException {
        // Empty batches, such as the network wake-up batch, are neither stored nor reported.
        if (batch.isEmpty()) {
            return;
        }

        try {
            // Store locally
            LogStorage.getInstance().save(context, appKey, batch);
            notifyStored(batch);
        } catch (LogStorageException e) {
            notifyError(batch, e);
        }
    }

    @WorkerThread
    private void deleteBatch(@NonNull LogBatch batch) throws InterruptedException {
        try {
            LogStorage.getInstance().delete(context, appKey, batch);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    @WorkerThread
    private void drainQueue() throws InterruptedException {
        // Store the batches remaining in the queue
        LogBatch batch;
        // Every pending batch is written to storage and removed from the queue, so after a
        // retryable failure no queued batch is sent until it is loaded back from storage.
        while (!pending.isEmpty()) {
            batch = pending.poll();
            if (batch != null) {
                saveAndSend(batch);
            }
        }
    }

    @Nullable
    @WorkerThread
    private LogBatch loadBatch() throws InterruptedException {
        try {
            return LogStorage.getInstance().load(context, appKey);
        } catch (LogStorageException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @WorkerThread
    private LoggingResult sendRequest(@NonNull LogBatch batch) throws LoggingException, InterruptedException {
        LoggingClient client = LoggingClient.getInstance();
        LoggingRequest.LoggingRequestBuilder builder;
        LoggingRequest request;

        // The send time is stamped on each log just before the request is built, so a batch resent
        // from storage carries the time of this attempt.
        batch.setTimestamp(System.currentTimeMillis());
        builder = LoggingRequest.builder(url);
        builder.addData(batch);
        request = builder.build();
        return client.request(request);
    }

    /**
     * Sending thread.
     *
     */
    private class SendThread extends Thread {
        private final Object lock = new Object();

        @Override
        public void run() {
            LoggingException exception;
            LoggingResult result;
            boolean retry;
            LogBatch batch;

            while (true) {
                try {
                    // Fetch an item and send
                    batch = pending.take();
                    exception = null;
                    result = null;
                    retry = false;

                    try {
                        // Send if batch is not empty
                        if (!batch.isEmpty()) {
                            result = sendRequest(batch);
                        }
                    } catch (LoggingException e) {
                        exception = e;
                    }

                    // Check if needs to retry
                    if (exception != null) {
                        int code = exception.getResult().getCode();
                        // Codes 1 and 2 are treated as retryable: the exception is cleared so no
                        // error is reported, and the batch is stored instead of deleted.
                        if (code == 1 || code == 2) {
                            retry = true;
                            exception = null;
                        }
                    }

                    if (retry) {
                        // The retry path stores this batch and every pending one, then goes back
                        // to take without the reload or the 10 ms wait.
                        saveAndSend(batch);
                        drainQueue();
                        continue;
                    }

                    // Any outcome other than a retry removes the batch from storage, whether it
                    // was sent, rejected or failed with another code.
                    deleteBatch(batch);
                    if (result != null) {
                        handleResponse(result, batch);
                    }
                    if (exception != null) {
                        notifyError(batch, exception);
                    }

                    // The batch is removed from storage; try sending a batch in storage
                    queueStoredBatch();

                    // Wait a bit before proceeding to next item
                    synchronized (lock) {
                        // Waiting on a private lock gives a 10 ms pause between batches.
                        lock.wait(10);
                    }
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        }

        private void handleResponse(@NonNull LoggingResult result, @NonNull LogBatch batch) {
            List<LoggingResultItem> items;
            Map<String, LogData> map;
            List<LogData> success;

            if (!result.isSuccessful()) {
                // A failed overall result is reported once for the whole batch, and no per-item
                // results are read.
                notifyError(batch, new LoggingException(result.getResultCode(), result.getResultMessage()));
                return;
            }

            // Create id-logdata map
            map = new HashMap<>();
            for (LogData log : batch) {
                // Logs are keyed by transaction id; if two logs share an id, only the later one
                // stays in the map.
                map.put(log.getTransactionId(), log);
            }

            // Discard all if there is no result list
            if ((items = result.getResultList()) == null) {
                // Without a result list, no log is reported as either sent or failed.
                return;
            }

            // Determine successful items and set log status
            success = new ArrayList<>();
            for (LoggingResultItem item : items) {
                String id = item.getExtra("transactionID");
                // Items that lack a transactionID, or name one that is not in this batch, are
                // skipped, so those logs get no sent or error event.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                LogData log = map.get(id);
                if (log == null) {
                    continue;
                }

                // Successes are collected and reported together after the loop, even as an empty
                // list, while each failure is reported at once as its own single-log error.
                if (item.isSuccess()) {
                    success.add(log);
                } else {
                    notifyError(
                            Collections.singletonList(log),
                            new LoggingException(item.getCode(), item.getMessage())
                    );
                }
            }

            // Dispatch
            notifySent(success);
        }
    }

    /**
     * Listener to send a result.
     *
     */
    interface SendListener {
        void onSent(@NonNull List<LogData> logs);

        void onStored(@NonNull List<LogData> logs);

        void onError(@NonNull List<LogData> logs, @NonNull Exception exception);
    }
}
