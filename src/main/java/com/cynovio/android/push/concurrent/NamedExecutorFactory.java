package com.cynovio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates executors whose threads are named after the executor ("name-1", "name-2", ...). The
 * threads are daemons, so an idle executor never keeps the process alive.
 */
public class NamedExecutorFactory {
    @NonNull
    private final String name;

    public NamedExecutorFactory(@NonNull String name) {
        this.name = name;
    }

    /**
     * An executor that starts threads as needed and reuses idle ones.
     */
    @NonNull
    public ExecutorService create() {
        // There is one counter per executor, so each executor numbers its threads from 1, for
        // example "push-analytics-1" and "push-analytics-2".
        final AtomicInteger count = new AtomicInteger();
        // A cached pool may run tasks on several threads at once, so callers that share state must
        // lock it.
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
