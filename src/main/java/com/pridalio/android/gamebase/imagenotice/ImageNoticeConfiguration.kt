package com.pridalio.android.gamebase.imagenotice

import android.graphics.Color

/**
 * How the image notices show: the color laid over the game behind them, and how long a page's image
 * may take to load before the notices close with error 6901 (UI_IMAGE_NOTICE_TIMEOUT).
 */
class ImageNoticeConfiguration private constructor(val backgroundColor: Int, val timeout: Long) {

    /** A tap on a page with a click scheme also closes the notices; no option changes it. */
    val isAutoCloseByCustomScheme = true

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        /**
         * Black at alpha 128 of 255, so the game shows through at about half strength.
         */
        private var backgroundColor = Color.argb(128, 0, 0, 0)
        /**
         * In milliseconds: 5000 is 5 seconds.
         */
        private var timeout = 5000L

        fun setBackgroundColor(backgroundColor: Int) = apply { this.backgroundColor = backgroundColor }

        /**
         * The value is taken as is; zero or negative is not checked here.
         */
        fun setTimeout(timeoutMs: Long) = apply { timeout = timeoutMs }

        fun build() = ImageNoticeConfiguration(backgroundColor, timeout)
    }
}
