/*
 * Passes a BillingResult and its data from a callback thread to a waiting worker thread. One
 * thread calls complete and another calls await, and both synchronize on a private lock.
 */
package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

/**
 * Holds a billing response that is delivered from another thread.
 */
class ResponseHolder<T> {

    private final Object lock = new Object();

    private final long timeoutMillis;
    @Nullable
    private BillingResult result;
    @Nullable
    private T data;

    ResponseHolder() {
        // A timeout of 0 makes Object.wait block until complete notifies, with no time limit.
        this(0L);
    }

    ResponseHolder(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Waits for the response and returns its data.
     */
    @Nullable
    T await() throws BillingException, InterruptedException {
        synchronized (lock) {
            // If complete already ran, the wait is skipped. Otherwise it lasts at most
            // timeoutMillis; for example, after 5000 ms with no result, await throws NO_RESPONSE.
            if (result == null) {
                lock.wait(timeoutMillis);
            }
        }

        if (result == null) {
            throw new BillingException(BillingResults.NO_RESPONSE);
        }

        if (BillingHelper.isFailure(result)) {
            throw new BillingException(result);
        }

        return data;
    }

    void complete(@NonNull BillingResult result, @Nullable T data) {
        synchronized (lock) {
            // Both fields are set under the lock before notifyAll, so a woken waiter sees result
            // and data together.
            this.result = result;
            this.data = data;
            lock.notifyAll();
        }
    }
}
