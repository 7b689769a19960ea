/*
 * Fetches image notice data over the web socket and, when that data has pages, shows it with
 * ImageNoticeHelper, passing close and event notifications back to the caller. A request follows
 * this path: requestImageNoticeInfo wraps the caller's callbacks in an ImageNoticeCallback and
 * sends an ImageNoticeRequest. handleImageNoticeResponse then turns the reply into either an
 * ImageNoticeInfo or an exception. Last, ImageNoticeCallback decides whether to report a failure,
 * finish without showing anything, or show the notice.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.ImageNoticeHelper
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.request.ImageNoticeRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse

/** 이미지 공지 관련 로직을 담당하는 클래스. */
internal class ImageNoticeModule(private val webSocket: WebSocketManager) {

    /**
     * The activity is not used. Closing only passes a null error to ImageNoticeHelper.handleError.
     */
    fun close(activity: Activity) {
        ImageNoticeHelper.handleError(null)
    }

    fun requestImageNoticeInfo(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        callback: GamebaseCallback?,
        dataCallback: GamebaseDataCallback<String>?
    ) {
        Logger.d(TAG, "requestImageNoticeInfo()")
        requestImageNoticeInfoInternal(
            ImageNoticeCallback(callback, activity, configuration, dataCallback)
        )
    }

    private fun requestImageNoticeInfoInternal(callback: GamebaseDataCallback<ImageNoticeInfo>) {
        Logger.d(TAG, "requestImageNoticeInfoInternal()")
        val responseCallback =
            ResponseCallback { socket, response, error ->
                handleImageNoticeResponse(callback, socket, response, error)
            }
        val request = ImageNoticeRequest()
        webSocket.request(request, responseCallback)
    }

    /**
     * An existing transport error is passed on unchanged. A null response becomes
     * SERVER_UNKNOWN_ERROR with the text "response is null". An unsuccessful response is converted
     * by toGamebaseException. Only a successful response is parsed from imageNoticeWeb. The
     * callback runs exactly once either way, with at most one of its two values set.
     */
    private fun handleImageNoticeResponse(
        callback: GamebaseDataCallback<ImageNoticeInfo>,
        socket: WebSocket,
        response: WebSocketResponse?,
        error: GamebaseException?
    ) {
        var error = error
        var imageNotice: ImageNoticeInfo? = null
        if (error == null) {
            if (response != null) {
                if (response.isSuccessful) {
                    Logger.v(TAG, "Request getImageNotices successful.")
                    imageNotice =
                        ValueObject.fromJson(response.imageNoticeWeb, ImageNoticeInfo::class.java)
                } else {
                    Logger.w(TAG, "Request getImageNotices failed (" + response.rawResponse + ")")
                    error = response.toGamebaseException(
                        "com.pridalio.android.gamebase.GamebaseImageNotice",
                        "getLaunchingStatus"
                    )
                }
            } else {
                Logger.w(TAG, "Request getImageNotices failed (response:null)")
                error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseImageNotice",
                    GamebaseError.SERVER_UNKNOWN_ERROR,
                    "response is null"
                )
            }
        }
        callback.onCallback(imageNotice, error)
    }

    /**
     * Holds the activity, configuration and caller callbacks until the web socket reply arrives.
     * Any of the callbacks may be null, and in that case its notifications are dropped.
     */
    private class ImageNoticeCallback(
        private val callback: GamebaseCallback?,
        private val activity: Activity,
        private val configuration: ImageNoticeConfiguration?,
        private val dataCallback: GamebaseDataCallback<String>?
    ) : GamebaseDataCallback<ImageNoticeInfo> {
        override fun onCallback(imageNoticeInfo: ImageNoticeInfo?, error: GamebaseException?) {
            // On failure the error goes only to the plain callback. No notice is shown and
            // dataCallback is never called.
            if (error.isFailure()) {
                Logger.w(TAG, "requestImageNoticeInfo failed : $error")
                if (null != callback) {
                    callback.onCallback(error)
                }
                return
            }
            // A null info and an empty or null pageList both end the same way: the callback gets
            // null, meaning the call finished without an error, and nothing is shown.
            if (null == imageNoticeInfo) {
                if (null != callback) {
                    callback.onCallback(null)
                }
                return
            }
            if (imageNoticeInfo.pageList.isNullOrEmpty()) {
                Logger.v(TAG, "imageNoticeInfo.pageList.isNullOrEmpty()")
                if (null != callback) {
                    callback.onCallback(null)
                }
                return
            }
            Logger.v(TAG, "imageNoticeInfo : $imageNoticeInfo")
            // From here on, the plain callback is called when the notice closes, possibly with an
            // error. dataCallback receives each event string that the shown notice reports.
            ImageNoticeHelper.showImageNotice(
                activity,
                configuration,
                imageNoticeInfo,
                { error -> invokeCloseCallback(callback, error) }
            ) { event, error -> invokeEventCallback(dataCallback, event, error) }
        }

        /**
         * The close notification is logged even when no callback was given.
         */
        private fun invokeCloseCallback(callback: GamebaseCallback?, error: GamebaseException?) {
            Logger.d(
                TAG,
                "requestImageNoticeInfo.onClose()"
            )
            if (null != callback) {
                callback.onCallback(error)
            }
        }

        private fun invokeEventCallback(
            callback: GamebaseDataCallback<String>?,
            event: String?,
            error: GamebaseException?
        ) {
            Logger.d(
                TAG,
                "requestImageNoticeInfo.onEvent($event)"
            )
            if (null != callback) {
                callback.onCallback(event, error)
            }
        }
    }

    companion object {
        private const val TAG = "GamebaseImageNotice"
    }
}
