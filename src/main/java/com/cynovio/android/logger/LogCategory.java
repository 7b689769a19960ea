package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The category for individual log type.
 */
public final class LogCategory {
    /**
     * Every constructed category registers itself here by value. This map is the only source for
     * fromString.
     */
    private static final ConcurrentMap<String, LogCategory> registry = new ConcurrentHashMap<>();

    static {
        // Registered for lookup only, not exposed as a constant.
        new LogCategory("v1");
    }

    public static final LogCategory V2 = new LogCategory("v2");
    public static final LogCategory V3 = new LogCategory("v3");
    public static final LogCategory DEFAULT = V2;

    /**
     * Category value.
     */
    private final String value;

    /**
     * Class constructor.
     *
     * @param value Category value.
     */
    private LogCategory(@NonNull String value) {
        this.value = value;
        // putIfAbsent makes a second instance with the same value fail, so each value maps to
        // exactly one instance.
        if (registry.putIfAbsent(value, this) != null) {
            throw new IllegalStateException("API version " + value + " has already benn defined.");
        }
    }

    /**
     * Return a version constant that corresponds to string.
     *
     * @param version The string of version.
     * @return The LogVersion constant corresponding to the string.
     * @throws IllegalArgumentException if unknown version constant.
     * @throws NullPointerException     if version is null.
     */
    @NonNull
    public static LogCategory fromString(@NonNull String version) {
        // Registry keys are lower-case, so the input is lower-cased before the lookup.
        final LogCategory logVersion = registry.get(version.toLowerCase());
        if (logVersion == null) {
            throw new IllegalArgumentException("Unknown version constant [" + version + "].");
        }
        return logVersion;
    }

    /**
     * Returns category value.
     *
     * @return The category value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (other == null) {
            return false;
        }

        final Class<?> otherClass = other.getClass();
        // An exact class match is required, so subclasses never compare equal.
        if (LogCategory.class != otherClass) {
            return false;
        }

        if (this == other) {
            return true;
        }

        LogCategory that = (LogCategory) other;
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
