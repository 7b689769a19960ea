/*
 * Reads and deletes dump files on disk, turning every open or read failure into a null result
 * rather than an exception. Reading copies the stream into memory in 1024-byte chunks and closes
 * it afterwards, whether or not the read succeeded.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class DumpFileIo implements DumpFileStore {
    /**
     * Swallows close errors so that cleanup in a finally block cannot replace the caller's result
     * with an exception.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    @NonNull
    private static byte[] readAll(@NonNull InputStream inputStream) throws IOException {
        byte[] chunk = new byte[1024];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        while (true) {
            // The count read may be smaller than 1024, so only that many bytes are copied; -1
            // marks end of stream.
            int read = inputStream.read(chunk);
            if (read == -1) {
                break;
            }

            stream.write(chunk, 0, read);
        }

        return stream.toByteArray();
    }

    @Override
    public boolean delete(@NonNull File file) {
        // A missing file yields false without attempting delete.
        if (!file.exists()) {
            return false;
        }

        return file.delete();
    }

    @Nullable
    @Override
    public byte[] read(@NonNull File file) {
        FileInputStream inputStream = null;
        try {
            // If the constructor throws, inputStream stays null, and closeQuietly skips it.
            inputStream = new FileInputStream(file);
            byte[] dump = readAll(inputStream);

            return dump;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }
}
