/*
 * Shows image notices in a separate activity and manages each showing as a numbered session.
 * showImageNotice stores the callbacks, parent activity and configuration under a new session
 * index, decodes page URLs, prunes the stored list of hidden notice ids, and launches
 * ImageNoticeActivity with a Bundle built from the remaining pages. The launched screen can then
 * read the shared maps through the getters, size its layout with setupGuidelines, and record
 * hidden ids with addHideId. clearSession or handleError fire the close callback and drop every
 * entry for the session.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.constraintlayout.widget.Guideline
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.activity.ActivityLauncher
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import java.net.URLDecoder
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt
import org.json.JSONArray

internal object ImageNoticeHelper {

    private const val TAG = "ImgageNoticeHelper"
    /**
     * Request code passed to ActivityLauncher.launchActivity for every image notice launch.
     */
    private const val IMAGE_NOTICE_ACTIVITY_REQUEST_CODE = 142
    /**
     * Set on each showImageNotice call from the running SDK level (true below Jelly Bean), and can
     * be overridden through setLegacySdk.
     */
    private var legacySdk = false

    /**
     * Source of session indexes. incrementAndGet makes the first session 1, and handleError reads
     * the current value to pick the most recently started session.
     */
    private val sessionCounter = AtomicLong(0L)

    /**
     * All five maps are keyed by the same session index and are emptied together in clearSession.
     * The AtomicReference is only read here and is never swapped.
     */
    private val parentActivityMap = AtomicReference(mutableMapOf<Long, Activity>())
    private val configurationMap = AtomicReference(mutableMapOf<Long, ImageNoticeConfiguration>())
    private val closeCallbackMap = AtomicReference(mutableMapOf<Long, GamebaseCallback>())
    private val eventCallbackMap = AtomicReference(mutableMapOf<Long, GamebaseDataCallback<String>>())
    private val activityMap = AtomicReference(mutableMapOf<Long, Activity>())

    /**
     * Scales dp by the display density, so 200 dp at density 2.75 gives 550 px.
     */
    fun dpToPx(activity: Activity, dp: Int): Float {
        val density = activity.applicationContext.resources.displayMetrics.density
        Logger.v(TAG, "density = $density")
        return dp * density
    }

    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Any element that is not a long makes the whole result empty, not a partial list.
     */
    private fun parseIdList(idArray: JSONArray): List<Long> {
        return try {
            val idList = arrayListOf<Long>()
            for (i in 0 until idArray.length()) {
                idList.add(idArray.getLong(i))
            }
            idList
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    fun createBundle(sessionIndex: Long, footerHeight: Int, effectivePageList: List<ImageNoticeInfo.PageInfo>): Bundle {
        return buildBundle(sessionIndex, footerHeight, effectivePageList)
    }

    fun parsePageList(pageListString: String?): List<ImageNoticeInfo.PageInfo> {
        return parsePageInfoList(pageListString)
    }

    fun addHideId(imageNoticeId: Long) {
        addHideIdToPreference(imageNoticeId)
    }

    /**
     * remove returns the callback only once, so clearing the same index twice fires the close
     * callback a single time. A null exception reports a normal close.
     */
    private fun clearSession(index: Long, exception: GamebaseException? = null) {

        val closeCallback = closeCallbackMap.get().remove(index)
        closeCallback?.onCallback(exception)

        eventCallbackMap.get().remove(index)
        parentActivityMap.get().remove(index)
        configurationMap.get().remove(index)
        activityMap.get().remove(index)
    }

    fun setupGuidelines(activity: Activity, imageWidth: Int, imageHeight: Int, footerHeight: Int) {

        val contentsAreaMinWidth = dpToPx(activity, 200)
        val footerHeightPx = dpToPx(activity, footerHeight).roundToInt()

        var imgWidth = imageWidth.toFloat()
        var imgHeight = imageHeight.toFloat()

        // A zero or negative dimension would make the aspect-ratio division below meaningless, so
        // a 4:3 ratio is used instead.
        if (imageWidth < 1 || imageHeight < 1) {
            Logger.w(TAG, "imageInfo = ($imgWidth, $imgHeight).\nResize image to 4:3.")
            imgWidth = 4f
            imgHeight = 3f
        }

        val devicePoint = Point()
        val dpMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dpMetrics)
        devicePoint.x = dpMetrics.widthPixels
        devicePoint.y = dpMetrics.heightPixels

        val screenPoint = Point()
        activity.windowManager.defaultDisplay.getSize(screenPoint)

        // Dialog bounds are 80% of the display width and 90% of the display height minus the
        // footer, which is converted to px.
        val dialogMaxWidth = devicePoint.x * 0.80f
        val dialogMaxHeight = (devicePoint.y * 0.90f) - footerHeightPx

        val dialogWidthForFit = dialogMaxWidth * imgHeight
        val dialogHeightForFit = dialogMaxHeight * imgWidth

        var dialogWidth: Float = contentsAreaMinWidth
        var dialogHeight: Float

        // Cross-multiplies to compare the two aspect ratios without dividing. For example, on a
        // 1000x2000 px display at density 2 with a 50 dp footer, maxW is 800 and maxH is 1700. A
        // 4:3 image gives 800*3=2400 <= 1700*4=6800, so width is the limit: the dialog is 800 wide
        // and 600 high.
        if (dialogWidthForFit <= dialogHeightForFit) {
            dialogWidth = dialogMaxWidth
            dialogHeight = dialogWidth * imgHeight / imgWidth
        } else {
            dialogHeight = dialogMaxHeight
            dialogWidth = dialogHeight * imgWidth / imgHeight

            // Only the height-bound branch can shrink the width below 200 dp, so the minimum is
            // enforced here at the cost of the image ratio.
            if (dialogWidth < contentsAreaMinWidth) {
                Logger.w(TAG, "The calculated width($dialogWidth) is smaller than limit($contentsAreaMinWidth).\nTo ensure a minimum area, the aspect ratio of the image will be different from what you want.")
                dialogWidth = contentsAreaMinWidth
            }
        }

        // Margins are fractions of the getSize screen and are split evenly on both sides.
        // Continuing the example, top = (1 - (600+100)/2000)/2 = 0.325 and left = (1 - 800/1000)/2
        // = 0.1, so the bottom and right guidelines sit at 0.675 and 0.9.
        val topMarginYPercent = (1 - ((dialogHeight + footerHeightPx) / screenPoint.y)) / 2f
        val leftMarginXPercent = (1 - (dialogWidth / screenPoint.x)) / 2f

        val guidelineTop: Guideline = activity.requireViewById(R.id.guideline_top)
        guidelineTop.setGuidelinePercent(topMarginYPercent)
        val guidelineBottom: Guideline = activity.requireViewById(R.id.guideline_bottom)
        guidelineBottom.setGuidelinePercent(1 - topMarginYPercent)
        val guidelineLeft: Guideline = activity.requireViewById(R.id.guideline_left)
        guidelineLeft.setGuidelinePercent(leftMarginXPercent)
        val guidelineRight: Guideline = activity.requireViewById(R.id.guideline_right)
        guidelineRight.setGuidelinePercent(1 - leftMarginXPercent)
    }

    private fun startImageNoticeActivity(activity: Activity, configuration: ImageNoticeConfiguration, sessionIndex: Long, footerHeight: Int, effectivePageList: List<ImageNoticeInfo.PageInfo>) {
        val activityCls = ImageNoticeActivity::class.java
        val backgroundColor = configuration.backgroundColor
        // Only the launch path adds the auto-close flag, so bundles from createBundle lack it.
        val bundle = buildBundle(sessionIndex, footerHeight, effectivePageList).apply {
            putBoolean("autoCloseByCustomScheme", configuration.isAutoCloseByCustomScheme)
        }
        ActivityLauncher.launchActivity(activity, activityCls, backgroundColor, bundle, IMAGE_NOTICE_ACTIVITY_REQUEST_CODE)
    }

    fun showImageNotice(activity: Activity, imageNoticeConfiguration: ImageNoticeConfiguration?, imageNoticeInfo: ImageNoticeInfo, closeCallback: GamebaseCallback, eventCallback: GamebaseDataCallback<String>) {

        val sessionIndex = sessionCounter.incrementAndGet()

        closeCallbackMap.get()[sessionIndex] = closeCallback
        eventCallbackMap.get()[sessionIndex] = eventCallback
        parentActivityMap.get()[sessionIndex] = activity
        // A null configuration is replaced by a default built one, so later lookups always find a
        // value for this session.
        val conf = imageNoticeConfiguration ?: ImageNoticeConfiguration.newBuilder().build()
        configurationMap.get()[sessionIndex] = conf

        legacySdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN

        for (pageInfo in imageNoticeInfo.pageList) {

            val imageUrl = pageInfo.path

            // The domain is prefixed before decoding. If decoding fails, the raw path is kept
            // without the domain.
            pageInfo.path = try {
                URLDecoder.decode("${imageNoticeInfo.domain}${imageUrl}", "utf-8")
            } catch (e: Exception) {
                imageUrl
            }

            // A click scheme that cannot be decoded becomes an empty string.
            pageInfo.clickScheme = try {
                URLDecoder.decode(pageInfo.clickScheme, "utf-8")
            } catch (e: Exception) {
                ""
            }
        }

        val totalPageIdList: MutableList<Long> = imageNoticeInfo.pageList.map { it.imageNoticeId }.toMutableList()

        var refreshedHideIdList = mutableListOf<HideIdInfo>()

        // Keeps a stored hide entry only if its id is among this notice's pages and it is still in
        // force. NEVER_SHOW always stays, HIDE_TODAY stays while the calendar day matches, and any
        // other type stays for under 86,400,000 ms (24 hours) after hideTimeMs.
        loadHideIdList().forEach {

            val isInclude = totalPageIdList.contains(it.id)
            if (!isInclude) {
                Logger.v(TAG, "ID(${it.id}) is not include in 'pageIdList'.")
                return@forEach
            }

            var isSameChannelServerCountry = false
            when (it.hideType) {
                "NEVER_SHOW" -> {
                    isSameChannelServerCountry = true
                }
                "HIDE_TODAY" -> {
                    // Compares year, month and day in the default time zone, so hiding at 23:59
                    // lapses a minute later.
                    val now = Calendar.getInstance(Locale.getDefault())
                    now.timeInMillis = getCurrentTimeMillis()
                    val setDay = Calendar.getInstance(Locale.getDefault())
                    setDay.timeInMillis = it.hideTimeMs
                    isSameChannelServerCountry = now.get(Calendar.YEAR) == setDay.get(Calendar.YEAR)
                            && now.get(Calendar.MONTH) == setDay.get(Calendar.MONTH)
                            && now.get(Calendar.DAY_OF_MONTH) == setDay.get(Calendar.DAY_OF_MONTH)
                    Logger.v(TAG, "ID(${it.id}) : Today(${now.timeInMillis}, ${now.get(Calendar.YEAR)}/${now.get(Calendar.MONTH)}/${now.get(Calendar.DAY_OF_MONTH)}) vs " +
                            "HideDay(${setDay.timeInMillis}, ${setDay.get(Calendar.YEAR)}/${setDay.get(Calendar.MONTH)}/${setDay.get(Calendar.DAY_OF_MONTH)}) : " +
                            "The day ${if (isSameChannelServerCountry) "'CHANGED'" else "'NOT' changed"}.")
                }
                else -> {
                    val duration = getCurrentTimeMillis() - it.hideTimeMs
                    isSameChannelServerCountry = duration < 86400000
                    Logger.v(TAG, "ID(${it.id}) : CurrentTime(${getCurrentTimeMillis()}) - HideTime(${it.hideTimeMs}) = $duration ${if (isSameChannelServerCountry) "<" else ">="} OneDay(86400000)")
                }
            }
            Logger.v(TAG, "ID(${it.id}, ${it.hideType}) : ${if(isSameChannelServerCountry) "HIDE" else "SHOW"}")
            if(isSameChannelServerCountry) {
                refreshedHideIdList.add(it)
            }
        }
        // Writes back only the entries still in force, which drops expired entries and ids of
        // pages no longer served.
        saveHideIdList(refreshedHideIdList)

        val effectivePageList = mutableListOf<ImageNoticeInfo.PageInfo>()
        // A page is shown only if no remaining hide entry has its id.
        imageNoticeInfo.pageList.forEach {
           if (refreshedHideIdList.none { hideInfo -> hideInfo.id == it.imageNoticeId }) {
               effectivePageList.add(it)
           }
        }

        // With nothing to show, no activity starts and the close callback receives null straight
        // away.
        if (effectivePageList.isEmpty()) {
            Logger.v(TAG, "pageList.isEmpty()")
            clearSession(sessionIndex, null)
            return
        }

        startImageNoticeActivity(activity, conf, sessionIndex, imageNoticeInfo.footerHeight, effectivePageList)
    }

    fun handleError(exception: GamebaseException?) {

        // Always targets the latest issued index, whatever session raised the error. The activity
        // is finished only if one was registered in activityMap.
        val sessionIndex = sessionCounter.get()

        val activity = activityMap.get()[sessionIndex]
        activity?.finish()
        clearSession(sessionIndex, exception)
    }

    private fun loadHideIdList(): MutableList<HideIdInfo> {
        val preferenceValue = try {
            // If reading the stored preference throws, the result is an empty list.
            PreferencesUtil.getEncryptedString("gamebase.imagenotice.disable.id.list", "")
        } catch (e: Exception) {
            return arrayListOf()
        }
        return try {
            // The stored value is parsed first as the converter JSON. A missing hideTimeMs becomes
            // now and a missing hideType becomes HIDE_24_HOURS.
            val hideInfoConverter = ValueObject.fromJson(preferenceValue!!, HideInfoConverter::class.java)
            hideInfoConverter.hideIdList!!
                .map {
                    HideIdInfo(it.id, it.hideTimeMs ?: getCurrentTimeMillis(), it.hideType ?: "HIDE_24_HOURS")
                }
                .toMutableList()
        } catch (e: Exception) {
            // Fall back to a plain JSON array of ids.
            try {
                // If that parse fails, the value is read as a plain JSON array of ids. If both
                // parses fail, the result is empty.
                parseIdList(JSONArray(preferenceValue))
                    .map { HideIdInfo(it) }
                    .toMutableList()
            } catch (e2: Exception) {
                arrayListOf()
            }
        }
    }

    private fun saveHideIdList(hideIdList: List<HideIdInfo>) {
        val list = mutableListOf<HideInfoConverter.InnerHideIdInfo>()
        hideIdList.forEach {
            list.add(HideInfoConverter.InnerHideIdInfo(it.id, it.hideTimeMs, it.hideType))
        }
        val hideIdListString = HideInfoConverter(list).toString()
        Logger.v(TAG, "putHideListToPreference() : $hideIdListString")
        PreferencesUtil.putEncryptedString("gamebase.imagenotice.disable.id.list", hideIdListString)
    }

    fun setLegacySdk(legacy: Boolean) {
        legacySdk = legacy
    }

    /**
     * A duplicate id is not added, but the list is still saved back through saveHideIdList.
     */
    private fun addHideIdToPreference(imageNoticeId: Long) {
        val pageIdList = loadHideIdList()
        val item = pageIdList.firstOrNull { it.id == imageNoticeId }
        if (item == null) {
            pageIdList.add(HideIdInfo(imageNoticeId))
            Logger.v(TAG, "addHideIdToPreference($imageNoticeId)")
        } else {
            Logger.v(TAG, "addHideIdToPreference() canceled. The same id is already exist.")
        }
        saveHideIdList(pageIdList)
    }

    private fun buildBundle(sessionIndex: Long, footerHeight: Int, effectivePageList: List<ImageNoticeInfo.PageInfo>): Bundle {
        val currentPageJson = JsonUtil.toJson(effectivePageList.firstOrNull())
        val restPageList = try {
            // takeLast(size - 1) drops the first page, so pages [A, B, C] give current A and rest
            // [B, C]. On an empty list the count is -1, takeLast throws, and rest becomes null.
            effectivePageList.takeLast(effectivePageList.size - 1)
        } catch (e: Exception) {
            null
        }
        val restPageListJson = restPageList?.let { rest -> JSONArray().apply { rest.forEach { put(JsonUtil.toJson(it)) } }.toString() }
        val bundle = Bundle().apply {
            putString("imageNoticeCurrentPageInfo", currentPageJson)
            // The rest key is absent only when the page list was empty. One page yields an empty
            // JSON array.
            restPageListJson?.let { putString("imageNoticeRestPageInfo", it) }
            putLong("sessionIndex", sessionIndex)
            putInt("imageFooterHeight", footerHeight)
        }
        return bundle
    }

    fun getLegacySdk(): Boolean {
        return legacySdk
    }

    private fun parsePageInfoList(pageListString: String?): List<ImageNoticeInfo.PageInfo> {
        // Null or empty input gives an empty list. Malformed JSON still throws from the JSONArray
        // constructor.
        if (pageListString.isNullOrEmpty()) {
            return emptyList()
        }
        val pageList = JSONArray(pageListString)
        return (0 until pageList.length()).map {
            JsonUtil.fromJson(pageList.getString(it), ImageNoticeInfo.PageInfo::class.java)
        }
    }

    /**
     * Hands out the shared map references themselves, so callers read and change the same maps
     * this object uses.
     */
    fun getConfigurationMap(): AtomicReference<MutableMap<Long, ImageNoticeConfiguration>> {
        return configurationMap
    }

    fun getActivityMap(): AtomicReference<MutableMap<Long, Activity>> {
        return activityMap
    }

    fun getEventCallbackMap(): AtomicReference<MutableMap<Long, GamebaseDataCallback<String>>> {
        return eventCallbackMap
    }
}
