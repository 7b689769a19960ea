/*
 * Builds the native crash dump directory as a nested path under the directory a DirectoryProvider
 * supplies, creating each level on demand and returning null when a level cannot be created.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.storage.DirectoryProvider;

import java.io.File;

class CacheDumpDirProvider implements DumpDirProvider {
    private final DirectoryProvider storage;

    CacheDumpDirProvider(@NonNull DirectoryProvider storage) {
        this.storage = storage;
    }

    @NonNull
    private File getNativeDumpDir() {
        return new File(storage.getDirectory(), "toast/native");
    }

    @Nullable
    @Override
    public File getDumpDir() {
        File nativeDir = getNativeDumpDir();
        // If a plain file already sits at this path, isDirectory is false and mkdirs fails, so
        // null is returned.
        if (!nativeDir.isDirectory()) {
            if (!nativeDir.mkdirs()) {
                return null;
            }
        }

        File dumpDir = new File(nativeDir, "crash/dump");
        if (!dumpDir.exists()) {
            // mkdirs also creates the intermediate crash directory; a failure leaves dumpDir null.
            if (!dumpDir.mkdirs()) {
                dumpDir = null;
            }
        }

        return dumpDir;
    }
}
