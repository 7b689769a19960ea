/*
 * Installs itself as the process-wide default uncaught exception handler and remembers whichever
 * handler was installed before it. On an uncaught exception it logs the thread and stack trace,
 * runs the registered callback, and then forwards the exception to the earlier handler, if there
 * is one. An atomic flag keeps an exception raised while the callback is running from re-entering
 * the callback.
 */
package com.cynovio.android.crash;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 예외 데이터 처리 핸들러.
 */
class CrashExceptionHandler implements ExceptionHandlerRegistry, Thread.UncaughtExceptionHandler {
    @Nullable
    private ExceptionCallback callback;
    @Nullable
    private Thread.UncaughtExceptionHandler previousHandler;
    @NonNull
    private final AtomicBoolean handling = new AtomicBoolean(false);

    @Override
    public void register(@NonNull ExceptionCallback callback) {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.callback = callback;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log2.debug("UncaughtExceptionHandler", "uncaughtException: " +
                "{\nThread: " + t + "\nThrowable: " + e + "\nStackTrace: " + Log.getStackTraceString(e) + "\n}");

        // getAndSet claims the flag atomically, so a nested or concurrent crash during handling is
        // logged above and then dropped. It reaches neither the callback nor the previous handler.
        if (handling.getAndSet(true)) {
            return;
        }

        try {
            if (callback != null) {
                callback.onException(e);
            }
        } catch (Exception ce) {
            // Callback failures are only logged, so the previous handler in the finally block
            // still receives the original exception.
            Log2.error("UncaughtExceptionHandler", "An error occurred in the uncaught exception handler.", ce);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
            handling.set(false);
        }
    }
}
