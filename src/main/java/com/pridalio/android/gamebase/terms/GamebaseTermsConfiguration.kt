package com.pridalio.android.gamebase.terms

/**
 * Options of the terms view: forceShow opens it even when the user has agreed already, and
 * fixedFontSize keeps the page's text size whatever the system font scale.
 */
class GamebaseTermsConfiguration private constructor(val isForceShow: Boolean, val isFixedFontSize: Boolean) {

    /**
     * The constructor is private, so newBuilder().build() is the only way to get one. Options that
     * are never set stay false.
     */
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var forceShow = false
        private var fixedFontSize = false

        fun setForceShow(forceShow: Boolean) = apply { this.forceShow = forceShow }

        fun enableFixedFontSize(enable: Boolean) = apply { fixedFontSize = enable }

        fun build() = GamebaseTermsConfiguration(forceShow, fixedFontSize)
    }
}
