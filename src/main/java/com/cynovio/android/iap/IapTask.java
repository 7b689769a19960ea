/*
 * Runs a task synchronously and reports its outcome to a listener as a result paired with a value.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.function.BiConsumer;

import java.util.concurrent.Callable;

public abstract class IapTask<T> implements Callable<T> {

    /**
     * An IapException yields its own result with a null value; any other exception escapes to the
     * caller uncaught.
     */
    public void deliverResult(@NonNull BiConsumer<Result2, T> resultListener) {
        try {
            T result = call();
            resultListener.accept(IapResults.success, result);
        } catch (IapException exception) {
            resultListener.accept(exception.getResult(), null);
        }
    }

    @NonNull
    @Override
    public abstract T call() throws IapException;
}
