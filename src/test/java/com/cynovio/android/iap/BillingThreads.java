package com.cynovio.android.iap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Blocking billing calls on a worker thread while the main looper delivers the billing answers. */
public final class BillingThreads {
    /**
     * One worker thread, so calls given to onWorker run one at a time, in order, and never on the
     * main looper.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private BillingThreads() {
    }

    /**
     * Polls at most 200 rounds, each advancing the main looper 10 ms and sleeping 10 ms, so about
     * two seconds before the assertion fails.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The calling thread keeps idling the main looper while the worker blocks, so answers posted
     * to the looper still arrive.
     */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        Future<T> future = worker.submit(call);
        idleUntil(future::isDone);
        try {
            // A zero timeout is enough because the future is already done.
            return future.get(0, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the failure so tests see the call's own exception, such as BillingException.
            throw (Exception) e.getCause();
        }
    }
}
