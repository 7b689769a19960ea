/*
 * Callback whose onResult takes a type parameter, so the caller picks T anew on every call.
 */
package com.pridalio.android.gamebase.internal.listeners

interface ResultListener {
    fun <T> onResult(result: T)
}
