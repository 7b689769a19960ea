package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

/**
 * A log batch could not be saved, loaded or deleted.
 */
public class LogStorageException extends Exception {
    /**
     * The cause is null where a file operation reports failure only through its return value.
     */
    public LogStorageException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }
}
