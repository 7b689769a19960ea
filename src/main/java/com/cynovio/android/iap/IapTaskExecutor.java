/*
 * Runs IapTasks on a background executor, by default one at a time in submission order, so each
 * listener is called on that worker thread rather than the caller's.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.function.BiConsumer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IapTaskExecutor {

    private final ExecutorService executor;

    public IapTaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    public <T> void execute(@NonNull final IapTask<T> task, @NonNull final BiConsumer<Result2, T> resultListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.deliverResult(resultListener);
            }
        });
    }

    /**
     * shutdownNow interrupts the running task and returns queued Runnables that never started;
     * later execute calls are rejected.
     */
    public List<Runnable> shutdown() {
        return executor.shutdownNow();
    }

    IapTaskExecutor(@NonNull ExecutorService executor) {
        this.executor = executor;
    }
}
