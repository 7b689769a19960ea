package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;
import com.cynovio.android.ModuleRegistry;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.api.SettingsLogger;
import com.cynovio.android.crash.UserInfo;

/**
 * NHN Cloud Logger provides convenience methods that perform common tasks, and might be used for sending a log.
 */
public final class CynoVioLogger {
    @Nullable
    private static LoggerInitializer logger;
    private static boolean initialized;

    /**
     * Initialize a {@code CynoVioLogger} object with given {@link CynoVioLoggerConfiguration}
     *
     * <p>
     * The created {@code Logger} instance will be used in the following static methods.
     *
     * @param configuration Logger configuration.
     */
    public synchronized static void initialize(@NonNull CynoVioLoggerConfiguration configuration) {
        // The SDK must be initialised first, because the application context used to create the
        // logger service comes from it.
        if (!CynoVioSdk.isInitialized()) {
            throw new IllegalStateException("You must initialize the NHN Cloud SDK by "
                    + "calling CynoVioSdk.initialize(Context).");
        }

        // A repeated call only logs a warning, and a new configuration is ignored. The first
        // configuration stays in effect.
        if (initialized) {
            Log2.warn("CynoVioLogger", "CynoVioLogger has already been initialized.");
            return;
        }

        if (CynoVioSdk.isDebugMode()) {
            SettingsLogger.setEnabled(true);
        }

        logger = createLoggerService(configuration);
        // Set only after the service has been created, so a failure in createLoggerService leaves
        // the logger uninitialised and the call can be retried.
        initialized = true;

        // register module
        ModuleRegistry.register(CynoVioSdk.getApplicationContext(), "l&c");
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * Transmit a log to the log storage.
     *
     * @param entry A {@code LogEntry} instance to be transmitted.
     */
    public static void log(@NonNull LogEntry2 entry) {
        // Throws IllegalStateException before initialize has succeeded. The same applies to
        // setUserInfo, setListener and setUserField.
        LoggerInitializer initializer = getLoggerService();
        initializer.logEntry(entry);
    }

    @NonNull
    private synchronized static LoggerInitializer getLoggerService() {
        if (logger == null) {
            throw new IllegalStateException("You must initialize the CynoVioLogger by calling"
                    + " CynoVioLogger.initialize(CynoVioLoggerConfiguration).");
        }
        return logger;
    }

    private static LoggerInitializer createLoggerService(@NonNull CynoVioLoggerConfiguration configuration) {
        Context context = CynoVioSdk.getApplicationContext();
        // The enabled flag from the configuration is passed on to the service.
        return new LoggerInitializer(context,
                configuration.getAppKey(),
                configuration.getZone(),
                configuration.isEnabled());
    }

    /**
     * This method will set up a {@link UserInfo} instance to report a user information.
     *
     * @param userInfo A {@code UserInfo} instance.
     * @throws IllegalStateException If the logger was not initialized.
     */
    public static void setUserInfo(@Nullable UserInfo userInfo) {
        getLoggerService().attachCrashReport(userInfo);
    }

    /**
     * Sets the {@code Listener} instance for {@link #log}.
     *
     * @param listener A callback.
     * @see LogSendListener
     */
    public static void setListener(@Nullable LogSendListener listener) {
        getLoggerService().setCallback(listener);
    }

    /**
     * Registers the field you want to add in all log records.
     *
     * @param name The field name to add.
     * @param value The field value to add.
     */
    public static void setUserField(@NonNull String name, @Nullable Object value) {
        getLoggerService().putField(name, value);
    }
}
