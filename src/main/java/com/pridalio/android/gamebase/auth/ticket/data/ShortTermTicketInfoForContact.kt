/*
 * Carries a non-null ticket with its purpose and userId, and toString renders all three as JSON.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 단축 티켓 (SMT) 정보를 보유합니다.
 */
internal class ShortTermTicketInfoForContact(val ticket: String, val purpose: String, val userId: String) : ValueObject() {

    override fun toString(): String {
        return toJsonString()
    }

}
