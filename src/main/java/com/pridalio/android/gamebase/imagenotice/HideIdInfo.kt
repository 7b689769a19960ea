package com.pridalio.android.gamebase.imagenotice

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A model class of hide images.
 * @property id The unique ID of the image.
 * @property hideTimeMs Timestamp in milliseconds. If it's not provided, sets [ImageNoticeHelper.getCurrentTimeMillis].
 * @property hideType The type of hide. The default value is "HIDE_24_HOURS".
 */
internal data class HideIdInfo(
    val id: Long,
    val hideTimeMs: Long = ImageNoticeHelper.getCurrentTimeMillis(),
    val hideType: String = "HIDE_24_HOURS"
) : ValueObject() {
    /**
     * Overrides the data-class default, so the string form is the JSON from toJsonString instead
     * of the generated property listing.
     */
    override fun toString(): String {
        return toJsonString()
    }
}
