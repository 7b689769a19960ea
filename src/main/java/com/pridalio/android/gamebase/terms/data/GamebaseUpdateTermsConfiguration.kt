/*
 * Groups a terms sequence, version and per-item agreement list. Its Builder's fields stay mutable
 * until build copies their current values into the immutable configuration.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseUpdateTermsConfiguration(val termsSeq: Int, val termsVersion: String, val contents: List<GamebaseTermsContent>) : ValueObject() {

    companion object {
        @JvmStatic
        @Keep
        fun newBuilder(termsSeq: Int, termsVersion: String, contents: List<GamebaseTermsContent>): Builder {
            return Builder(termsSeq, termsVersion, contents)
        }
    }

    @Keep
    class Builder(var termsSeq: Int, var termsVersion: String, var contents: List<GamebaseTermsContent>) {

        fun build(): GamebaseUpdateTermsConfiguration {
            return GamebaseUpdateTermsConfiguration(termsSeq, termsVersion, contents)
        }
    }

    override fun toString() = this.toJsonString() ?: "null"
}
