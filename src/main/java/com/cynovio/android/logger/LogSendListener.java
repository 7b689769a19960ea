package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogSender.LogSendResult;

/**
 * An interface for listening to the processing of
 * a log sending using {@link CynoVioLogger#log(LogEntry2)} method.
 *
 * @see CynoVioLogger
 */
public interface LogSendListener {
    /**
     * Notifies that an exception was occurred.
     *
     * @param logEntry A {@code LogEntry} instance that has been transmitted.
     * @param e An exception that occurred.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onFailure(@NonNull LogEntry2 logEntry, @NonNull Exception e);

    /**
     * Notifies that the log sending has been completed.
     *
     * @param logEntry A {@code LogEntry} instance that has been transmitted.
     * @param result A result of log sending.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onSuccess(@NonNull LogEntry2 logEntry, @NonNull LogSendResult result);

    /**
     * Notifies that the log sending has been started.
     *
     * @param logEntry A {@code LogEntry} instance to be transmitted.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onStart(@NonNull LogEntry2 logEntry);

    /**
     * Notifies that the sending of the log has been canceled.
     *
     * @param logEntry A {@code LogEntry} instance to be transmitted.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onCancel(@NonNull LogEntry2 logEntry);
}
