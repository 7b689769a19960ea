/*
 * Helpers that treat null and empty strings alike. isEmpty and toSafeString are plain aliases of
 * isNullOrEmpty and nullToEmpty.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StringUtils {
    public static boolean isNullOrEmpty(@Nullable String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEmpty(@Nullable String str) {
        return isNullOrEmpty(str);
    }

    public static @NonNull String toSafeString(@Nullable String str) {
        return nullToEmpty(str);
    }

    public static @NonNull String nullToEmpty(@Nullable String str) {
        return str == null ? "" : str;
    }
}
