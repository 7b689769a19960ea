/*
 * Supplies the native crash dump directory, or null when unavailable.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.Nullable;

import java.io.File;

interface DumpDirProvider {
    @Nullable
    File getDumpDir();
}
