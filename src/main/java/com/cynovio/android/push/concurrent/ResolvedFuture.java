package com.cynovio.android.push.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Future} that is done from the start with the given value.
 */
class ResolvedFuture<T> implements Future<T> {
    private final T value;

    ResolvedFuture(T value) {
        this.value = value;
    }

    /**
     * This always returns false, because the future is done from the start and there is nothing to
     * cancel.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    /**
     * This never blocks, and the timeout is ignored.
     */
    @Override
    public T get(long timeout, TimeUnit unit) {
        return value;
    }
}
