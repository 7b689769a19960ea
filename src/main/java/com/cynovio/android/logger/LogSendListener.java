package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.j.LogSendResult;

/**
 * An interface for listening to the processing of
 * a log sending using {@link CynoVioLogger#log(LogEntry2)} method.
 *
 * @see CynoVioLogger
 */
public interface LogSendListener {
    /**
     * Notifies that the log has been sent.
     *
     * @param logEntry A {@code LogEntry} instance that has been transmitted.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onEntryAccepted(@NonNull LogEntry2 logEntry);

    /**
     * Notifies that a filter dropped the log.
     *
     * @param logEntry A {@code LogEntry} instance that was filtered.
     * @param filter The filter that dropped it.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onEntryWithDetail(@NonNull LogEntry2 logEntry, @NonNull LogSendResult filter);

    /**
     * Notifies that the log could not be sent and has been saved to be sent later.
     *
     * @param logEntry A {@code LogEntry} instance that was saved.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onEntryLogged(@NonNull LogEntry2 logEntry);

    /**
     * Notifies that an exception was occurred.
     *
     * @param logEntry A {@code LogEntry} instance that has been transmitted.
     * @param e An exception that occurred.
     * @see CynoVioLogger#log(LogEntry2)
     */
    void onEntryFailed(@NonNull LogEntry2 logEntry, @NonNull Exception e);
}
