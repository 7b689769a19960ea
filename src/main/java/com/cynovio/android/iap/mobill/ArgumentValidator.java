/*
 * Offers a static validate entry point that takes an argument name and its value.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

public class ArgumentValidator {
    public static void validate(@NonNull String name, @NonNull String value) {

    }
}
