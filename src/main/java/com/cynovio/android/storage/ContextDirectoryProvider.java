/*
 * Supplies the app's internal files directory as file storage, creating it when it is missing. It
 * returns null when the context gives no directory or the directory cannot be created, so callers
 * of getDirectory must handle null.
 */
package com.cynovio.android.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;

import java.io.File;

public class ContextDirectoryProvider implements DirectoryProvider {
    private final @NonNull Context context;

    public ContextDirectoryProvider(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 디렉토리가 없으면 디렉토리를 생성
     *
     * @param dir 디렉토리입니다.
     * @return 디렉토리입니다.
     */
    private File ensureDirectory(@Nullable File dir) {
        if (dir != null) {
            // exists() is checked first so an existing directory is returned straight away,
            // because mkdirs() returns false when the directory is already there.
            if (dir.exists() || dir.mkdirs()) return dir;
            else Log2.warn("FileStore", "Couldn't create file.");
        } else {
            Log2.debug("FileStore", "Null file.");
        }

        return null;
    }

    /**
     * 파일 저장소로 사용할 디렉토리를 반환합니다.
     *
     * @return 디렉토리입니다.
     */
    @Override
    @Nullable
    public File getDirectory() {
        return ensureDirectory(context.getFilesDir());
    }
}
