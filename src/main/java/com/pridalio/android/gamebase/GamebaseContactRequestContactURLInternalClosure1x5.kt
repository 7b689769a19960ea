package com.pridalio.android.gamebase

// Delivers the resolved contact URL to the callback.
internal class GamebaseContactRequestContactURLInternalClosure1x5(
    private val callback: GamebaseDataCallback<String>,
    private val url: String,
) : () -> Unit {
    /**
     * Reports success only; a null exception marks the URL as valid.
     */
    override fun invoke() {
        callback.onCallback(url, null)
    }
}
