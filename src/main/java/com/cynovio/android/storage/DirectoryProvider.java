package com.cynovio.android.storage;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Implementations may return null when no usable directory exists.
 */
public interface DirectoryProvider {
    /**
     * 파일 저장소로 사용할 디렉토리를 반환합니다.
     *
     * @return 디렉토리입니다.
     */
    @Nullable File getDirectory();
}
