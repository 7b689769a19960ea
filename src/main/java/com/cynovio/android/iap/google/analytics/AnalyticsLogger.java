package com.cynovio.android.iap.google.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapUser;

/**
 * In-app billing analytics logger.
 *
 * @see com.cynovio.android.iap.google.analytics.DefaultAnalyticsLogger
 */
public abstract class AnalyticsLogger {
    /**
     * Creates a logger.
     *
     * @param config In-app Billing config.
     * @return a logger object.
     */
    @NonNull
    public static AnalyticsLogger create(@NonNull GoogleIapClient config) {
        // Each call builds a new logger bound to the given client; nothing is cached.
        return new DefaultAnalyticsLogger(config);
    }

    /**
     * Write an analytics log.
     *
     * @param task       task type to write during the event.
     * @param action     action type to write during the event.
     * @param logType    a log type to be recorded.
     * @param user       a iap user to be recorded.
     */
    public abstract void logEvent(@NonNull String task, @NonNull String action, @NonNull String logType,
                                  @Nullable IapUser user);

    /**
     * Write an error analytics log.
     *
     * @param task       task type to write during the event.
     * @param action     action type to write during the event.
     * @param logType    a log type to be recorded.
     * @param user       a iap user to be recorded.
     * @param exception  an error to be recorded.
     */
    public abstract void logError(@NonNull String task, @NonNull String action, @NonNull String logType,
                                  @Nullable IapUser user, @NonNull IapException exception);

    /**
     * Write an error analytics log.
     *
     * @param task       task type to write during the event.
     * @param action     action type to write during the event.
     * @param logType    a log type to be recorded.
     * @param user       a iap user to be recorded.
     * @param exception  an error to be recorded.
     * @param event      a log event to be recorded.
     */
    public abstract void logErrorDetail(@NonNull String task, @NonNull String action, @NonNull String logType,
                                        @Nullable IapUser user, @NonNull IapException exception,
                                        @Nullable PurchaseInfo event);

    /**
     * Write an purchase analytics log.
     *
     * @param task       task type to write during the event.
     * @param action     action type to write during the event.
     * @param logType    a log type to be recorded.
     * @param user       a iap user to be recorded.
     * @param event      a log event to be recorded.
     */
    public abstract void logPurchaseEvent(@NonNull String task, @NonNull String action, @NonNull String logType,
                                          @Nullable IapUser user, @Nullable PurchaseInfo event);
}
