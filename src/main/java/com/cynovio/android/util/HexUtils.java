package com.cynovio.android.util;

import androidx.annotation.NonNull;

public final class HexUtils {
    /**
     * Two lower-case hex digits per byte.
     */
    public static @NonNull String toHexString(@NonNull byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // & 0xf drops the sign bits, so byte -1 gives "ff".
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
