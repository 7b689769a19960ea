/*
 * Starts native crash capture that writes dumps under a path, reporting success.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface NativeCrashHandler {
    boolean initialize(@NonNull String dumpPath, @Nullable NativeCrashListener listener);
}
