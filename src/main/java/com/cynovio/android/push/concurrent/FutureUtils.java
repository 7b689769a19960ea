/*
 * Wraps an already available value in a future so callers can treat it like asynchronous work.
 */
package com.cynovio.android.push.concurrent;

import androidx.annotation.AnyThread;

import java.util.concurrent.Future;

public class FutureUtils {

    @AnyThread
    public static <TResult> Future<TResult> completedFuture(TResult result) {
        return new ResolvedFuture<>(result);
    }
}
