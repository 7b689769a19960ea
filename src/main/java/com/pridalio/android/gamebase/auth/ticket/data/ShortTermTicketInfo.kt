/*
 * Holds the short-term ticket string parsed from JSON and renders back to JSON in toString.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 단축 티켓 (SMT) 정보를 보유합니다.
 * @property ticket 단축 티켓 정보를 입니다.
 */
data class ShortTermTicketInfo internal constructor(
        val ticket: String?
) : ValueObject() {

    internal companion object {
        @JvmStatic
        fun from(json: String?): ShortTermTicketInfo? {
            // A null input yields null without attempting to parse.
            if (json == null) return null

            // Any exception from parsing is swallowed and becomes null, so malformed JSON looks
            // the same as no input.
            return try {
                ValueObject.fromJson(json, ShortTermTicketInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun toString(): String {
        return toJsonString()
    }

}
