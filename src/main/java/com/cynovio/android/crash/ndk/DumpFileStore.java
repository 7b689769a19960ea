/*
 * Reads a dump file's bytes, possibly null, and deletes dump files.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public interface DumpFileStore {
    boolean delete(@NonNull File dumpFile);

    @Nullable
    byte[] read(@NonNull File dumpFile);
}
