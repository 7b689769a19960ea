package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogSender.LogSendResult;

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
    void logDebug(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs informational entries.
     *
     * @param message The text message to save.
     */
    void logInfo(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs errors that occur during normal operation, but that are wrong or unexpected.
     *
     * @param message The text message to save.
     */
    void logWarn(String tag, String message, Map<String, Object> userFields);

    /**
     * Logs errors during any operation that may prevent the application from doing certain Entries.
     *
     * @param message The text message to save.
     */
    void logError(String tag, String message, Map<String, Object> userFields);

    /**
     * Unlike the level-specific methods, this one names a log type instead of a level.
     */
    void logNormal(String tag, String message, Map<String, Object> userFields);

    /**
     * This interface defines calls for receiving results from a new log transmission.
     */
    interface LoggerListener2 {
        /**
         * The log transmission was started.
         *
         * @param logger The {@code Logger} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance to be transmitted.
         */
        void onStart(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry);

        /**
         * Result was returned.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance that was transmitted.
         * @param result A result.
         */
        void onSuccess(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry, @NonNull LogSendResult result);

        /**
         * An {@link Exception} was occurred.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance that was transmitted.
         * @param e An exception that occurred.
         */
        void onFailure(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry, @NonNull Exception e);

        /**
         * The log transmission was canceled.
         *
         * @param logger The {@code LoggerApi} instance that executed a log transmit.
         * @param logEntry A {@code LogEntry} instance to be transmitted.
         */
        void onCancel(@NonNull LoggerApi logger, @NonNull LogEntry2 logEntry);
    }

    /**
     * The listener receives the start, success, failure and cancel events of each send.
     */
    void setLoggerListener(LoggerListener2 listener);
    /**
     * Transmit a log to the log storage.
     */
    void send(LogEntry2 entry);

    /**
     * Set a user information such as user id and so on.
     *
     * @param name user field name
     * @param value user field value
     */
    void setUserField(String name, Object value);
}
