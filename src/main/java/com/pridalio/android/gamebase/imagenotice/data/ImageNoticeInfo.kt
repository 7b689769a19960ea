package com.pridalio.android.gamebase.imagenotice.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The image notices of launching/getImageNotices (its "imageNoticeWeb"): each page's image lies at
 * domain + path, and the footer under it is footerHeight dp high.
 */
internal class ImageNoticeInfo(val domain: String?, val footerHeight: Int, val pageList: List<PageInfo>) : ValueObject() {

    /** One notice: a tap on its image hands clickScheme on (an empty one does nothing). */
    class PageInfo(val imageNoticeId: Long, var path: String?, var clickScheme: String?)

    /**
     * Prints the notices as the JSON text that toJsonString gives.
     */
    override fun toString(): String = toJsonString()
}
