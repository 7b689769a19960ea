/*
 * Contract for turning a throwable into the dump bytes attached to a report.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;

public interface DumpGenerator {
    byte[] generate(@NonNull Throwable throwable);
}
