package com.cynovio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The class to support ISO-8601 format.
 */
public class IsoDateUtils {

    /**
     * Parses ISO-8601 formatted date-time string.
     *
     * @param dateText ISO-8601 date-time string
     * @return A {@code Date} of dateText
     */
    public static @Nullable Date parseDate(@NonNull String dateText) {
        // Text ending in "Z" is matched with a literal Z, so its zone comes from the UTC time
        // zone set below. Any other text must carry a numeric offset.
        final SimpleDateFormat df;
        if (dateText.endsWith("Z")) {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
        }

        df.setTimeZone(dateText.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());

        try {
            // A 29-character text has its offset written with a colon, as in "...SSS+09:00".
            // Removing the colon at index 26 gives "+0900", which the Z pattern can parse.
            if (dateText.length() == 29 && dateText.substring(26, 27).equals(":")) {
                dateText = dateText.substring(0, 26) + dateText.substring(27);
            }

            return df.parse(dateText);
        } catch (ParseException ignored) {
            // Unparseable text yields null, not an exception.
            return null;
        }
    }

    /**
     * Converts a date to text in ISO-8601 format.
     *
     * @param date the date
     * @return formatted date text
     */
    public static @NonNull String formatDate(Date date) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getDefault());

        String tmp = df.format(date);
        // The offset is formatted as "+0900". Inserting a colon at index 26 turns it into
        // "+09:00", the form that parseDate accepts back.
        return tmp.substring(0, 26) + ":" + tmp.substring(26);
    }

}
