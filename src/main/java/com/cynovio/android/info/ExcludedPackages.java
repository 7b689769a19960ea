package com.cynovio.android.info;

import androidx.annotation.NonNull;

/**
 * The packages that the installed apps report leaves out. The list is not in the code, so none
 * is left out.
 */
class ExcludedPackages {
    /**
     * Returns a new empty array on each call, so a caller may change it.
     */
    static @NonNull String[] getExcludedPackages() {
        return new String[0];
    }
}
