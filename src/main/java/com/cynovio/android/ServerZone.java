package com.cynovio.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The zone of the cloud servers that the SDK talks to.
 */
public enum ServerZone {
    ALPHA,
    BETA,
    REAL;

    /**
     * The zone used when none is set.
     */
    public static final ServerZone DEFAULT = REAL;

    /**
     * The constant's name in upper case, for example "REAL", where getValue gives "real".
     */
    public @NonNull String getName() {
        return name();
    }

    /**
     * The lower-case form that is stored and sent; {@link #parse} reads it back.
     */
    public @NonNull String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the zone whose name matches the text, ignoring case, or defaultZone for null or
     * unknown text.
     */
    public static ServerZone parse(@Nullable String zone, ServerZone defaultZone) {
        // equalsIgnoreCase(null) is false, so null text falls through to defaultZone. That default
        // is returned as given, even when it is null.
        for (ServerZone value : values()) {
            if (value.name().equalsIgnoreCase(zone)) {
                return value;
            }
        }
        return defaultZone;
    }
}
