package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 단축 티켓 (SMT) 요청을 위한 정보를 보유합니다.
 * @property userId 단축 티켓을 사용할 유저의 ID 입니다.
 * @property purpose 단축 티켓 요청 시 사용한 목적입니다.
 * @property expiresIn 단축 티켓의 유효 시간 입니다. (sec)
 */
data class ShortTermsTicketRequestInfo internal constructor(
        val userId: String,
        val purpose: String,
        val expiresIn: Int
) : ValueObject() {
    /**
     * Prints as JSON; expiresIn is the raw, unclamped value.
     */
    override fun toString(): String {
        return toJsonString()
    }
}
