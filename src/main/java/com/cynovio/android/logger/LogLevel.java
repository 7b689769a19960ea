package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Logger message level.
 * <p>
 * A log level corresponds to state of the verbosity.
 * Severity is set when an instance for the log entry is created.
 */
public class LogLevel {
    /**
     * A map that holds all instances by name.
     */
    private static final ConcurrentMap<String, LogLevel> levels = new ConcurrentHashMap<>();

    /**
     * Provides debug information.
     */
    public static final LogLevel DEBUG = new LogLevel("DEBUG", 0);
    /**
     * Includes informational messages that highlight the progress of the application.
     */
    public static final LogLevel INFO = new LogLevel("INFO", 1);
    /**
     * Errors that occur during normal operation, but that are wrong or unexpected.
     */
    public static final LogLevel WARN = new LogLevel("WARN", 2);
    /**
     * Includes information about Errors during any operation that may prevent the application from doing certain Entries.
     */
    public static final LogLevel ERROR = new LogLevel("ERROR", 3);
    /**
     * Critical errors that can make the application not working.
     */
    public static final LogLevel FATAL = new LogLevel("FATAL", 4);
    /**
     * Ignore logging.
     */
    public static final LogLevel NONE = new LogLevel("NONE", 5);

    /**
     * Name of this level.
     */
    private final String name;
    /**
     * Priority, usually the higher the more important.
     */
    private final int priority;

    /**
     * Creates custom entry level that contains name and priority.
     *
     * @param name Level name.
     * @param priority Level priority.
     * @throws NullPointerException     If {@code name} are {@code null}.
     * @throws IllegalArgumentException If {@code name} is empty or {@code priority} is less than zero.
     */
    private LogLevel(@NonNull String name, int priority) {
        // Both checks run before registration, so an invalid level never enters the map.
        Preconditions.checkNotNullOrEmpty(name, "Name cannot be null or empty.");

        if (priority < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        }

        this.name = name;
        this.priority = priority;

        // A duplicate name throws, which keeps the mapping from name to instance one-to-one.
        if (levels.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Level " + name + " has already benn defined.");
        }
    }

    /**
     * Retrieve the previously registered level using given name.
     * If the specified name is invalid, return a default level.
     *
     * @param name The name of the level to retrieve
     * @param def The default level to return if the level name does not exist
     * @return A level that corresponds to a given name.
     * If <code>name</code> is invalid, return a default level.
     */
    public static @NonNull
    LogLevel fromStringOrDefault(@NonNull String name, @NonNull LogLevel def) {
        // Matching is case-insensitive, so "debug" gives DEBUG. Unknown names return def instead
        // of throwing.
        final LogLevel level = levels.get(name.toUpperCase(Locale.ROOT));
        return level != null ? level : def;
    }

    /**
     * Return a level that corresponds to name.
     *
     * @param name The name of level.
     * @return A log level corresponding to the string.
     * @throws IllegalArgumentException if unknown level constant.
     * @throws NullPointerException     if name is null.
     */
    public static @NonNull LogLevel fromName(@NonNull String name) {
        final LogLevel logLevel = levels.get(name.toUpperCase(Locale.ROOT));
        if (logLevel == null) {
            throw new IllegalArgumentException("Unknown level constant [" + name + "].");
        }
        return logLevel;
    }

    /**
     * Return true if the priority of this level is less than that of {@code other}.
     *
     * @param other The level to check
     * @return True if the priority of this level is less than that of {@code other}.
     */
    public boolean isEnabledFor(@NonNull LogLevel other) {
        // A strict comparison, so a level is not enabled for itself. For example, INFO(1) is
        // enabled for WARN(2), but WARN is not enabled for INFO.
        return priority < other.priority;
    }

    /**
     * Returns name of this level.
     *
     * @return Name of this level.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the priority of this level.
     *
     * @return The priority of this level.
     */
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (other == null) {
            return false;
        }

        final Class<?> otherClass = other.getClass();
        if (LogLevel.class != otherClass) {
            return false;
        }

        if (this == other) {
            return true;
        }

        LogLevel that = (LogLevel) other;
        // Compares by name and priority, while hashCode uses only the name. This stays consistent
        // because equal objects always share a name.
        return name.equals(that.name) && priority == that.priority;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
