/*
 * Parses query-terms JSON into a value object holding the terms sequence, version, country type
 * and content details, and prints itself back as JSON.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String,                               // 약관 버전
    val termsCountryType: String,                           // 약관 국가 타입
    val contents: List<GamebaseTermsContentDetail>          // 약관 내용
) : ValueObject() {
    companion object {
        @JvmStatic
        @Keep
        fun from(result: String?): GamebaseQueryTermsResult? {
            if (result.isNullOrEmpty()) {
                return null
            }

            var terms: GamebaseQueryTermsResult? = null
            // Parse failures are swallowed, so malformed JSON yields null, the same as null or
            // empty input.
            try {
                terms = fromJson(result, GamebaseQueryTermsResult::class.java)
            } catch (e: Exception) {
            }

            return terms
        }
    }

    /**
     * Prints "null" when serialization returns null.
     */
    override fun toString() = this.toJsonString() ?: "null"
}
