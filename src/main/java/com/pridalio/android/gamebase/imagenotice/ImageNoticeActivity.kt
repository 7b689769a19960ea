package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.activity.ActivityLauncher
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers

/**
 * Shows the image notices of one session (ImageNoticeHelper.showImageNotice) a page at a time over
 * the game: the page's image, framed by the guidelines that ImageNoticeHelper.setupGuidelines sizes
 * to it, over a footer that hides the page for a day or closes it. A tap on the image hands the
 * page's click scheme to the event callback. After the last page, or on back, the session closes.
 * The views are made in code: ConstraintLayout's own attributes are not in this build's resources.
 */
class ImageNoticeActivity : Activity() {
    private var sessionIndex = 0L
    private var footerHeight = 0
    private val pages = ArrayDeque<ImageNoticeInfo.PageInfo>()
    private lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle reads as all defaults: session 0, footer height 0.
        val extras = intent.extras ?: Bundle()
        sessionIndex = extras.getLong("sessionIndex")
        footerHeight = extras.getInt("imageFooterHeight")
        // Registered under its session before any page loads, so the helper can reach this
        // activity by session index.
        ImageNoticeHelper.getActivityMap().get()[sessionIndex] = this
        // The current page goes first and the rest after it; the head of pages is always the page
        // on show.
        extras.getString("imageNoticeCurrentPageInfo")?.let { pages.add(JsonUtil.fromJson(it, ImageNoticeInfo.PageInfo::class.java)) }
        pages.addAll(ImageNoticeHelper.parsePageList(extras.getString("imageNoticeRestPageInfo")))

        val root = ConstraintLayout(this)
        root.setBackgroundColor(extras.getInt(ActivityLauncher.BACKGROUND_COLOR))
        for ((id, orientation) in listOf(R.id.guideline_top to ConstraintLayout.LayoutParams.HORIZONTAL, R.id.guideline_bottom to ConstraintLayout.LayoutParams.HORIZONTAL,
                R.id.guideline_left to ConstraintLayout.LayoutParams.VERTICAL, R.id.guideline_right to ConstraintLayout.LayoutParams.VERTICAL)) {
            // Size 0 by 0: the guidelines only hold positions, which setupGuidelines sets for each
            // image.
            root.addView(Guideline(this).also { it.id = id }, ConstraintLayout.LayoutParams(0, 0).also { it.orientation = orientation })
        }
        imageView = ImageView(this).apply {
            // FIT_XY stretches the image to its frame, and the frame follows the guidelines set
            // from the image's size.
            scaleType = ImageView.ScaleType.FIT_XY
            setOnClickListener { onImageClick() }
        }
        val footer = LinearLayout(this).apply {
            setBackgroundColor(Color.WHITE)
            // The id is read before nextPage drops the page from the head.
            addView(button("Don't show for 24 hours", Gravity.START) { pages.firstOrNull()?.let { ImageNoticeHelper.addHideId(it.imageNoticeId) }; nextPage() },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            addView(button("Close", Gravity.END) { nextPage() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        val notice = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1: the image takes all the height the footer leaves.
            addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(footer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageNoticeHelper.dpToPx(this@ImageNoticeActivity, footerHeight).roundToInt()))
        }
        root.addView(notice, ConstraintLayout.LayoutParams(0, 0).apply {
            topToTop = R.id.guideline_top
            bottomToBottom = R.id.guideline_bottom
            leftToLeft = R.id.guideline_left
            rightToRight = R.id.guideline_right
        })
        setContentView(root)
        showPage()
    }

    private fun button(text: String, gravity: Int, onClick: () -> Unit) = TextView(this).apply {
        this.text = text
        this.gravity = gravity or Gravity.CENTER_VERTICAL
        setTextColor(Color.BLACK)
        // Padding is in pixels, not dp.
        setPadding(24, 0, 24, 0)
        setOnClickListener { onClick() }
    }

    /** Loads the first page's image; a load slower than the configuration's timeout closes the session with 6901. */
    private fun showPage() {
        // With no page left, nothing is loaded.
        val page = pages.firstOrNull() ?: return
        // Hidden until the new bitmap and guidelines are set, so the last page's image never shows
        // in the new frame.
        imageView.visibility = View.INVISIBLE
        // 5000 ms when the session has no configuration.
        val timeout = ImageNoticeHelper.getConfigurationMap().get()[sessionIndex]?.timeout ?: 5000L
        AppScope.launch("ImageNoticeActivity.showPage", Dispatchers.IO) {
            val bitmap = try {
                loadImage(page.path, timeout.toInt())
            } catch (e: Exception) {
                Logger.w(TAG, "Image notice ${page.imageNoticeId} failed to load : $e")
                // Only a timeout gives 6901; any other failure, an HTTP error or undecodable data
                // included, gives 6999.
                val code = if (e is SocketTimeoutException) 6901 else 6999
                // Back on the main thread before the helper is told.
                runOnUiThread { ImageNoticeHelper.handleError(GamebaseError.newError(DOMAIN, code, e)) }
                return@launch
            }
            runOnUiThread {
                // The user may have moved on while it loaded; a bitmap for a page that is no
                // longer first is dropped.
                if (pages.firstOrNull() === page) {
                    ImageNoticeHelper.setupGuidelines(this@ImageNoticeActivity, bitmap.width, bitmap.height, footerHeight)
                    imageView.setImageBitmap(bitmap)
                    imageView.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun loadImage(path: String?, timeout: Int): Bitmap {
        val connection = URL(path).openConnection() as HttpURLConnection
        // The timeout applies to connecting and to each read on its own, not to the whole load.
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        try {
            // Anything but 200 throws, so an error body is never decoded as an image.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("HTTP ${connection.responseCode}")
            }
            // decodeStream returns null for data it cannot decode, and that becomes an exception
            // too.
            return connection.inputStream.use { BitmapFactory.decodeStream(it) } ?: throw IllegalStateException("not an image")
        } finally {
            // The connection is released on success and on failure alike.
            connection.disconnect()
        }
    }

    private fun onImageClick() {
        val scheme = pages.firstOrNull()?.clickScheme
        // A page without a click scheme ignores taps.
        if (scheme.isNullOrEmpty()) {
            return
        }
        ImageNoticeHelper.getEventCallbackMap().get()[sessionIndex]?.onCallback(scheme, null)
        // Closes unless the configuration sets auto close to false; a session without a
        // configuration closes too.
        if (ImageNoticeHelper.getConfigurationMap().get()[sessionIndex]?.isAutoCloseByCustomScheme != false) {
            ImageNoticeHelper.handleError(null)
        }
    }

    private fun nextPage() {
        // removeFirstOrNull does nothing when pages is already empty.
        pages.removeFirstOrNull()
        if (pages.isEmpty()) {
            // The last page is gone: the session ends with no error.
            ImageNoticeHelper.handleError(null)
        } else {
            showPage()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back ends the whole session, not just the page on show; super is not called.
        ImageNoticeHelper.handleError(null)
    }

    companion object {
        private const val TAG = "ImageNoticeActivity"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseImageNotice"
    }
}
