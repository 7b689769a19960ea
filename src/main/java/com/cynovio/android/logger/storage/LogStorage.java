package com.cynovio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the log batches that could not be sent, one file per batch named by the batch id, in a
 * folder per app key. Values keep their Java types, so a createTime stays a Long.
 */
public class LogStorage {
    private static final LogStorage instance = new LogStorage();

    public static @NonNull LogStorage getInstance() {
        return instance;
    }

    private static @NonNull File getDirectory(@NonNull Context context, @NonNull String appKey) throws LogStorageException {
        // One folder per app key, so batches of different keys never mix. It is created on first
        // use and reused after that.
        File dir = new File(context.getFilesDir(), "cynovio/logs/" + appKey);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new LogStorageException("Couldn't create the log storage folder.", null);
        }
        return dir;
    }

    /**
     * Saves the batch, replacing a batch with the same id.
     */
    public synchronized void save(@NonNull Context context, @NonNull String appKey, @NonNull LogBatch batch)
            throws LogStorageException {
        File file = new File(getDirectory(context, appKey), batch.getId().toString());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Copied into a plain ArrayList so that only the entries are written. The id is not
            // stored in the file, and load takes it back from the file name.
            out.writeObject(new ArrayList<>(batch));
        } catch (IOException e) {
            throw new LogStorageException("Failed to save a log batch.", e);
        }
    }

    public synchronized void delete(@NonNull Context context, @NonNull String appKey, @NonNull LogBatch batch)
            throws LogStorageException {
        File file = new File(getDirectory(context, appKey), batch.getId().toString());
        // A batch never saved, or already deleted, is not an error.
        if (file.exists() && !file.delete()) {
            throw new LogStorageException("Failed to delete a log batch.", null);
        }
    }

    /**
     * Returns the oldest stored batch, or null when none is stored.
     */
    @SuppressWarnings("unchecked")
    public synchronized @Nullable LogBatch load(@NonNull Context context, @NonNull String appKey)
            throws LogStorageException {
        File[] files = getDirectory(context, appKey).listFiles();
        // listFiles gives null when the folder cannot be listed, which counts as no batch stored.
        if (files == null || files.length == 0) {
            return null;
        }
        // Batch ids begin with their creation time, so the smallest name is the oldest batch.
        Arrays.sort(files);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[0]))) {
            // A file name that is not a UUID throws IllegalArgumentException and is dropped like
            // an unreadable batch.
            return new LogBatch(UUID.fromString(files[0].getName()), (List<LogData>) in.readObject());
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // An unreadable batch is dropped so that the later batches can still be loaded.
            files[0].delete();
            throw new LogStorageException("Failed to load a log batch.", e);
        }
    }
}
