package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.auth.data.AuthToken
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Sends the stored terms as an update for the user of the new auth token.
internal class GamebaseTermsOnAuthTokenUpdateClosure1x1(
    private val json: String,
    private val terms: GamebaseTerms,
    private val authToken: AuthToken
) : suspend (CoroutineScope) -> Unit {

    /**
     * The stored json is parsed only when the closure runs; malformed json throws here, inside the
     * coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val jsonObject = JSONObject(json)
        // Uses the current terms sequence at run time, not at construction.
        terms.requestUpdateTerms(
            terms.mWebSocket,
            terms.mTermsSeq.get(),
            authToken.userId,
            jsonObject
        )
    }
}
