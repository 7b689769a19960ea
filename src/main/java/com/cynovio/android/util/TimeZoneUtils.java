/*
 * Reports the ID of the default time zone, read from a new Calendar instance, which uses that
 * zone.
 */
package com.cynovio.android.util;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneUtils {
    public static String getId() {
        return getDefaultTimeZone().getID();
    }

    private static TimeZone getDefaultTimeZone() {
        return Calendar.getInstance().getTimeZone();
    }
}
