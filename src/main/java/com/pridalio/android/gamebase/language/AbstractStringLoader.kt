/*
 * Turns a loader's text into results either directly on the caller's thread or through a new
 * single-thread executor whose wait is bounded by LoaderConstants.timeoutMillis. Subclasses supply
 * only load. loadWithResultBlocking wraps that text in a LocalizedStringsResult, which parses the
 * JSON. loadWithResultFuture runs the same wrapper on a worker thread, and loadWithStringFuture
 * returns the text itself. Being sealed, the class can be subclassed only within its own package
 * and module.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

sealed class AbstractStringLoader : StringLoader {

    abstract override fun load(context: Context, target: String, logError: Boolean): String?

    fun loadWithResultBlocking(context: Context, target: String, logError: Boolean = true): LocalizedStringsResult {
        // A null from load becomes a FAIL result with an empty container. Any text becomes SUCCESS
        // even if it is not valid JSON, because the container only logs parse errors.
        return load(context, target, logError).let {
            if (it == null) {
                LocalizedStringsResult.failFromRaw(null)
            } else {
                LocalizedStringsResult.successFromRaw(it)
            }
        }
    }

    fun loadWithResultFuture(context: Context, target: String, logError: Boolean = true): LocalizedStringsResult {
        // A new executor is made for each call and shut down in finally, so its thread ends once
        // the task is done. shutdown alone does not stop a running task.
        val executor = Executors.newSingleThreadExecutor()
        var future = executor.submit(Callable { loadWithResultBlocking(context, target, logError) })
        return try {
            // Waits at most 3000 ms. On timeout, interruption or an exception inside the task, the
            // task is cancelled with interruption and a FAIL result carries the caught exception.
            future.get(LoaderConstants.timeoutMillis, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            future.cancel(true)
            LocalizedStringsResult.failFromRaw(null, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failFromRaw(null, e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failFromRaw(null, e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failFromRaw(null, e)
        } finally {
            executor.shutdown()
        }
    }

    fun loadWithStringFuture(context: Context, target: String, logError: Boolean = true): String? {
        val executor = Executors.newSingleThreadExecutor()
        var future = executor.submit(Callable { load(context, target, logError) })

        return try {
            // Uses the same time limit but returns the text itself. Any exception gives null, and
            // the cause is not kept.
            future[LoaderConstants.timeoutMillis, TimeUnit.MILLISECONDS]
        } catch (e: Exception) {
            future.cancel(true)
            null
        } finally {
            executor.shutdown()
        }
    }
}
