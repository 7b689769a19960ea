package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * The device's default locale.
 */
public final class LocaleUtil {
    private LocaleUtil() {}

    /**
     * Read on every call, so a locale change shows at once.
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
