package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Defaults of -1 mark a sequence or position that was not supplied.
 */
data class GamebaseTermsContentDetail(
    val termsContentSeq: Int = -1,      // 약관 내용 sequence
    val name: String?,                  // 약관 이름
    val required: Boolean,              // 약관 필수 여부
    val agreePush: String?,             // Aggrement push 여부
    val agreed: Boolean,                // 약관 동의 여부
    val node1DepthPosition: Int = -1,   // 약관 1Depth index
    val node2DepthPosition: Int = -1,   // 약관 2Depth index
    val detailPageUrl: String?          // 상세 페이지 URL
) : ValueObject() {
    override fun toString() = this.toJsonString() ?: "null"
}
