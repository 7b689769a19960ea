/*
 * Holds one content item's sequence and agreed flag, built from a detail item and collected in
 * update configurations.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseTermsContent(val termsContentSeq: Int = -1,
    var agreed: Boolean) : ValueObject() {

    companion object {
        @JvmStatic
        @Keep
        @Nullable
        fun from(content: GamebaseTermsContentDetail?): GamebaseTermsContent? {
            // A null detail gives null. Name, URL and other detail fields are dropped.
            return content?.run {
                GamebaseTermsContent(termsContentSeq, agreed)
            }
        }
    }

    override fun toString() = this.toJsonString() ?: "null"
}
