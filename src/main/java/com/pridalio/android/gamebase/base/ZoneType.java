/*
 * Names three zone strings and tests a value against them ignoring case; isValidZoneType instead
 * uses reflection to look for an exact, case-sensitive match with any public String field, so
 * "ALPHA" passes isAlpha but fails isValidZoneType.
 */
package com.pridalio.android.gamebase.base;

public final class ZoneType {
    public static final String ZONE_ALPHA = "alpha";
    public static final String ZONE_BETA = "beta";
    public static final String ZONE_REAL = "real";

    /**
     * A null zoneType makes each is-method throw NullPointerException.
     */
    public static boolean isAlpha(final String zoneType) {
        return zoneType.equalsIgnoreCase(ZONE_ALPHA);
    }

    public static boolean isBeta(final String zoneType) {
        return zoneType.equalsIgnoreCase(ZONE_BETA);
    }

    public static boolean isReal(final String zoneType) {
        return zoneType.equalsIgnoreCase(ZONE_REAL);
    }

    public static boolean isValidZoneType(final String zoneType) {
        return Utility.hasFieldValue(ZoneType.class.getName(), zoneType);
    }
}
