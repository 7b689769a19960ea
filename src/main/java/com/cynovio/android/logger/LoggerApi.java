package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.j.LogSendResult;

import java.util.Map;

/**
 * A logging interface that user can add external information.
 *
 * <h3>Log types</h3>
 * A log type helps the user to group log entries.
 * The default log type is:
 * <ul>
 *     <li>NORMAL</li>
 * </ul>
 *
 * <h5>Creating a log entry</h5>
 * Can create instance of LogEntry using {@link LogEntry2.Builder}.
 * <pre>
 * LogEntry2 entry = LogEntry2.builder()
 *     .setLogLevel(LogLevel.DEBUG)
 *     .setBody("Hello")
 *     .build();
 * </pre>
 *
 * @see LogEntry2
 * @see LogLevel
 * @see DefaultLogger
 */
public interface LoggerApi {
    /**
     * Logs debug entries.
     *
     * @param message The text message to save.
     */
    void debug(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs informational entries.
     *
     * @param message The text message to save.
     */
    void info(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs errors that occur during normal operation, but that are wrong or unexpected.
     *
     * @param message The text message to save.
     */
    void warn(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs errors during any operation that may prevent the application from doing certain Entries.
     *
     * @param message The text message to save.
     */
    void error(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs errors that end the application.
     *
     * @param message The text message to save.
     */
    void fatal(String tag, String message, Map<String, Object> userFields);

    /**
     * This interface defines calls for receiving results from a new log transmission.
     */
    interface LoggerListener2 {
        /**
         * The log was sent to the log storage.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance that was transmitted.
         */
        void onEntryAccepted(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry);

        /**
         * The log was dropped by a filter.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance that was filtered.
         * @param filter The filter that dropped it.
         */
        void onEntryWithDetail(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry, @NonNull LogSendResult filter);

        /**
         * The log could not be sent and was saved to be sent later.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance that was saved.
         */
        void onEntryLogged(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry);

        /**
         * An {@link Exception} was occurred.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance that was transmitted.
         * @param e An exception that occurred.
         */
        void onEntryFailed(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry, @NonNull Exception e);
    }

    /**
     * The listener receives the result of each send.
     */
    void setListener(LoggerListener2 listener);
    /**
     * Transmit a log to the log storage.
     */
    void sendEntry(LogEntry2 entry);

    /**
     * Set a user information such as user id and so on.
     *
     * @param name user field name
     * @param value user field value
     */
    void putUserField(String name, Object value);
}
