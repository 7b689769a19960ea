package com.cynovio.android.push.analytics.c;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * A queue of byte entries kept in a file: each entry is its length (4 bytes, big-endian) followed
 * by its bytes. The whole queue is held in memory while open and the file is rewritten on each
 * change.
 */
public class QueueFile implements Closeable {
    @NonNull
    private final File file;
    private final int maxSize;
    private final boolean dropOldest;
    @NonNull
    private final LinkedList<byte[]> entries = new LinkedList<>();
    /**
     * The bytes the entries take in the file, each entry counting its 4-byte length. For example,
     * entries of 10 and 3 bytes give 4+10+4+3 = 21.
     */
    private int size;

    /**
     * @param file       the queue's file
     * @param maxSize    the most bytes the file may take
     * @param dropOldest whether an entry that does not fit pushes the oldest ones out, rather than
     *                   being refused
     */
    public QueueFile(@NonNull File file, int maxSize, boolean dropOldest) {
        this.file = file;
        this.maxSize = maxSize;
        this.dropOldest = dropOldest;
    }

    /**
     * Reads the entries of the file, if it exists.
     */
    public synchronized void open() throws IOException {
        // Cleared first so that reopening does not load entries twice. On a corrupt file, the
        // entries read before the error stay loaded.
        entries.clear();
        size = 0;
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    // End of file exactly between entries ends the read. A file cut inside an
                    // entry makes readFully throw instead.
                    break;
                }
                // A length running past the end of the file marks the file corrupt before any
                // array is allocated for it.
                if (length < 0 || size + 4 + length > file.length()) {
                    throw new IOException("Corrupt queue file: " + file);
                }
                byte[] entry = new byte[length];
                in.readFully(entry);
                entries.add(entry);
                size += 4 + length;
            }
        }
    }

    public synchronized boolean isEmpty() {
        return entries.isEmpty();
    }

    public synchronized void add(@NonNull byte[] entry) throws IOException {
        // An entry larger than the whole queue is always refused. For example, with maxSize 100 a
        // 97-byte entry needs 101. Otherwise it is refused only when the oldest entries may not be
        // dropped.
        if (4 + entry.length > maxSize || (!dropOldest && size + 4 + entry.length > maxSize)) {
            throw new IOException("Queue file is full: " + file);
        }
        // The check above guarantees this loop ends before the list is empty, since an empty queue
        // always fits the entry.
        while (size + 4 + entry.length > maxSize) {
            size -= 4 + entries.removeFirst().length;
        }
        entries.add(entry);
        size += 4 + entry.length;
        // Memory changes before the write, so after a failed write the file no longer matches the
        // queue until the next write.
        write();
    }

    /**
     * The oldest entry, or null when the queue is empty.
     */
    @Nullable
    public synchronized byte[] peek() {
        return entries.peekFirst();
    }

    /**
     * Removes the oldest entry, if any.
     */
    public synchronized void remove() throws IOException {
        if (!entries.isEmpty()) {
            size -= 4 + entries.removeFirst().length;
            write();
        }
    }

    /**
     * Removes and returns the oldest entry, or null when the queue is empty.
     */
    @Nullable
    public synchronized byte[] dequeue() throws IOException {
        // When empty, this returns null without writing, because remove then does nothing.
        byte[] entry = peek();
        remove();
        return entry;
    }

    /**
     * Forgets the entries held in memory; the file stays.
     */
    @Override
    public synchronized void close() {
        // The file is neither deleted nor written, so open() reads the same entries back.
        entries.clear();
        size = 0;
    }

    @NonNull
    public File getFile() {
        return file;
    }

    /**
     * Rewrites the whole file from memory, creating the folder first when it is missing.
     */
    private void write() throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Lengths are written big-endian, as open() reads them.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            for (byte[] entry : entries) {
                out.writeInt(entry.length);
                out.write(entry);
            }
        }
    }
}
