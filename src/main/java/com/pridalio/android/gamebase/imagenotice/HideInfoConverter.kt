package com.pridalio.android.gamebase.imagenotice

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A model class for converting data.
 * @property hideIdList The list of [InnerHideIdInfo].
 */
internal data class HideInfoConverter(val hideIdList: List<InnerHideIdInfo>?): ValueObject() {
    /**
     * Time and type are nullable here, so HideIdInfo's defaults do not apply to missing values.
     */
    class InnerHideIdInfo(
        val id: Long,
        val hideTimeMs: Long?,
        val hideType: String?
    )

    override fun toString(): String {
        return toJsonString()
    }
}
