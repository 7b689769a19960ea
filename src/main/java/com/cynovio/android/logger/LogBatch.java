/*
 * Groups log entries that travel together through sending and storage, paired with a generated
 * UUID; the entries list is copied in the constructor, so later changes to the caller's list do
 * not reach the batch. setTimestamp stamps every entry with one send time.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Log batch implementation.
 *
 */
@SuppressWarnings("unused")
public class LogBatch extends AbstractList<LogData> {
    private static final AtomicLong idCounter = new AtomicLong();
    private final List<LogData> logs;
    private final UUID id;

    public LogBatch() {
        this(new ArrayList<LogData>());
    }

    public LogBatch(@NonNull List<LogData> logs) {
        this(newId(), logs);
    }

    public LogBatch(@NonNull UUID id, @NonNull List<LogData> logs) {
        this.logs = new ArrayList<>(logs);
        this.id = id;
    }

    private static UUID newId() {
        // The high bits are the creation time in milliseconds and the low bits a process-wide
        // counter, so two batches made in the same millisecond still get different ids.
        return new UUID(System.currentTimeMillis(), idCounter.getAndIncrement());
    }


    @Override
    public LogData get(int index) {
        return getLog(index);
    }

    @Override
    public int size() {
        return logs.size();
    }

    @Override
    public boolean add(LogData log) {
        return addLog(log);
    }

    public boolean addLog(LogData log) {
        return logs.add(log);
    }

    public LogData getLog(int index) {
        return logs.get(index);
    }

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        for (LogData log: this) {
            log.setSendTime(timestamp);
        }
    }
}
