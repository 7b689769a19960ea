package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The country and language of the device's default locale.
 */
public final class LocaleUtils {
    public static @NonNull String getCountry() {
        // Read on every call, so a changed default locale shows at once.
        return Locale.getDefault().getCountry();
    }

    public static @NonNull String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
