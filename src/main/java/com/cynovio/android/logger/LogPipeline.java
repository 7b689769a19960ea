/*
 * Connects a LogReceiver to a LogSender and turns their batch-level callbacks into per-log events
 * for one optional PipelineListener. log() queues entries on the receiver; the receiver's thread
 * enriches and filters them and hands the remaining logs to ReceiverCallback, which enqueues them
 * on the sender; SenderCallback then reports sent, stored or failed batches. Every listener
 * notification runs on a single-thread executor, so callbacks arrive one at a time, in submission
 * order, off the receiver and sender threads. start() must be called before anything is dispatched
 * or sent.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.j.LogSendResult;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"NullableProblems", "MismatchedQueryAndUpdateOfCollection", "Convert2Lambda"})
public class LogPipeline {
    private final LogReceiver receiver;
    private final LogSender sender;
    private final LogCategory versionProvider;
    private final String projectName;
    private final String projectVersion;
    private final ExecutorService executor;

    @Nullable
    private PipelineListener listener;

    private LogPipeline(
            @NonNull LogCategory versionProvider,
            @NonNull String projectName,
            @NonNull String projectVersion,
            @NonNull LogReceiver receiver,
            @NonNull LogSender sender
    ) {
        this.versionProvider = versionProvider;
        this.projectName = projectName;
        this.projectVersion = projectVersion;

        // Set up receiver
        this.receiver = receiver;
        // The callbacks are attached here, so no batch can be dispatched before the pipeline is
        // listening. DefaultEnricher is added first, so enrichers added later through addEnricher
        // run after it and see the fields it filled.
        this.receiver.setListener(new ReceiverCallback());
        this.receiver.addEnricher(new DefaultEnricher());

        // Set up sender
        this.sender = sender;
        this.sender.setListener(new SenderCallback());

        this.executor = Executors.newSingleThreadExecutor();
    }

    public LogPipeline(
            @NonNull Context context,
            @NonNull LogCategory versionProvider,
            @NonNull ServerZone zone,
            @NonNull String projectName,
            @NonNull String projectVersion
    ) throws MalformedURLException {
        // The project name doubles as the sender's app key, and the version provider as its log
        // category, which together with the zone picks the endpoint URL.
        this(
                versionProvider,
                projectName,
                projectVersion,
                new LogReceiver(),
                new LogSender(context, versionProvider, zone, projectName)
        );
    }

    public LogPipeline(
            @NonNull Context context,
            @NonNull String host,
            @NonNull LogCategory versionProvider,
            @NonNull String projectName,
            @NonNull String projectVersion
    ) throws MalformedURLException {
        // Same wiring, but the endpoint URL is built from an explicit host instead of a server
        // zone.
        this(
                versionProvider,
                projectName,
                projectVersion,
                new LogReceiver(),
                new LogSender(context, host, versionProvider, projectName)
        );
    }

    private void notifySent(@NonNull final List<LogData> logs) {
        // Each batch becomes one task. The loop fires onSent once per log and rereads the listener
        // for each log, so a listener cleared through setListener receives none of the remaining
        // logs.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    PipelineListener current = listener;
                    if (current != null) {
                        current.onSent(log);
                    }
                }
            }
        });
    }

    private void notifyFiltered(@NonNull final List<LogData> logs, @NonNull final LogSendResult filter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onFiltered(log, filter);
                    }
                }
            }
        });
    }

    private void notifyError(@NonNull final List<LogData> logs, @NonNull final Exception exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onError(log, exception);
                    }
                }
            }
        });
    }

    private void notifyStored(@NonNull final List<LogData> logs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onStored(log);
                    }
                }
            }
        });
    }

    // Starts the receiver's dispatch thread, then the sender's thread and network callback;
    // repeated calls start no second dispatch or send thread.
    public void start() {
        receiver.start();
        sender.start();
    }

    public void log(@NonNull LogData log) {
        // offer does not block: once the receiver queue holds 2048 entries, the log is dropped, a
        // message is passed to LogHelper, and no listener event is fired.
        if (!receiver.offer(log)) {
            LogHelper.log("CoreLogger", "Receiver queue is full.");
        }
    }

    public void addFilter(@NonNull LogSendResult sendResult) {
        receiver.addFilter(sendResult);
    }

    public void setListener(@Nullable PipelineListener listener) {
        this.listener = listener;
    }

    public void addEnricher(@NonNull MetadataCollector collector) {
        receiver.addEnricher(collector);
    }

    private class ReceiverCallback implements LogReceiver.ReceiverListener {
        @Override
        public void onReady(@NonNull List<LogData> logs) {
            // sender.enqueue blocks while the sender already holds 2048 pending batches, which
            // stalls the receiver thread. If that thread is interrupted there, every log of the
            // batch is reported through onError.
            try {
                sender.enqueue(logs);
            } catch (InterruptedException e) {
                notifyError(logs, e);
            }
        }

        @Override
        public void onFiltered(@NonNull List<LogData> logs, @NonNull LogSendResult filter) {
            notifyFiltered(logs, filter);
        }
    }

    private class SenderCallback implements LogSender.SendListener {
        @Override
        public void onSent(@NonNull List<LogData> logs) {
            notifySent(logs);
        }

        @Override
        public void onStored(@NonNull List<LogData> logs) {
            notifyStored(logs);
        }

        @Override
        public void onError(@NonNull List<LogData> logs, @NonNull Exception exception) {
            notifyError(logs, exception);
        }
    }

    private class DefaultEnricher implements MetadataCollector {
        @Override
        public Map<String, Object> enrich(@NonNull LogData log) {
            // Only fields the log leaves unset get a value, so caller-supplied values win, and a
            // createTime of 0 counts as unset. Example: a log with only a message gets all seven
            // keys, while one that carries its own transaction id gets six.
            Map<String, Object> map = new HashMap<>();

            if (log.getProjectName() == null) {
                map.put("projectName", projectName);
            }
            if (log.getProjectVersion() == null) {
                map.put("projectVersion", projectVersion);
            }
            if (log.getLogType() == null) {
                map.put("logType", "DEFAULT");
            }
            if (log.getLogVersion() == null) {
                map.put("logVersion", versionProvider.getValue());
            }
            if (log.getLogSource() == null) {
                map.put("logSource", "cynovio-sdk");
            }
            if (log.getCreateTime() == 0) {
                map.put("createTime", System.currentTimeMillis());
            }
            if (log.getTransactionId() == null) {
                // A random id is assigned because LogSender matches per-log server results to logs
                // by their transactionID.
                map.put("transactionID", UUID.randomUUID().toString());
            }

            return map;
        }
    }

    // Receives one callback per log, always on the pipeline's executor thread. A filtered log
    // never reaches the sender, and a stored log can be sent later once it is loaded back from
    // storage.
    interface PipelineListener {
        void onSent(@NonNull LogData log);

        void onFiltered(@NonNull LogData log, @NonNull LogSendResult filter);

        void onStored(@NonNull LogData log);

        void onError(@NonNull LogData log, @NonNull Exception exception);
    }
}
