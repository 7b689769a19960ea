/*
 * Bridges the Gamebase push interface to the CynoVioPush SDK. initialize picks a server zone,
 * stores a configuration builder as shared state, and checks adapter versions. The four token
 * operations (queryPush, queryTokenInfo, registerToken, unregisterToken) each build a
 * configuration from that builder and initialize the SDK again. Calling any of them before
 * initialize therefore reports a "configuration is null" error through its callback. Results
 * arriving in the SDK's asynchronous listeners are mapped into Gamebase types, and SDK failures
 * become PUSH_EXTERNAL_LIBRARY_ERROR exceptions through toGamebaseException.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.cynovio.android.ServerZone
import com.cynovio.android.push.AgreementSettings
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.PushError
import com.cynovio.android.push.PushInitConfiguration
import com.cynovio.android.push.PushResult
import com.cynovio.android.push.notification.NotificationHelper
import com.cynovio.android.push.notification.NotificationOptions
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ZoneType
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.util.Strings
import com.pridalio.android.gamebase.push.toCynoVioNotificationOptions
import com.pridalio.android.gamebase.push.toGamebaseNotificationOptions
import com.pridalio.android.gamebase.push.toGamebasePushTokenInfo
import com.pridalio.android.gamebase.reportVersionMismatched

/**
 * mPushType is the push type given to CynoVioPush.initialize on every token operation. It is
 * separate from the pushType in the init settings, which is used here only to locate the
 * validation adapter.
 */
@Keep
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {
    /**
     * Null until initialize runs, and shared by all token operations. Settings applied to it, the
     * server zone in initialize and the language code in registerToken, are present in
     * configurations built from it afterwards.
     */
    private var toastConfigBuilder: PushInitConfiguration.Builder? = null

    override fun initialize(
        activity: Activity,
        gamebasePushInitSettings: GamebaseToastPushInitSettings
    ): GamebaseException? {
        Logger.d(TAG, "initialize(${gamebasePushInitSettings.appKey})")

        // Alpha and beta zone types map to the matching server zones. Anything else, including an
        // unrecognised zone type, falls through to REAL.
        val serverZone = if (ZoneType.isAlpha(gamebasePushInitSettings.zoneType)) {
            ServerZone.ALPHA
        } else if (ZoneType.isBeta(gamebasePushInitSettings.zoneType)) {
            ServerZone.BETA

        } else {
            ServerZone.REAL
        }

        // 전용 Builder 생성
        val toastConfigBuilder = PushInitConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey)

        // Builder 설정
        toastConfigBuilder.setServerZone(serverZone)
        this.toastConfigBuilder = toastConfigBuilder

        val gamebaseVersion = Gamebase.getSDKVersion()

        // Any failure in this block, such as a missing adapter class or an INSTANCE that is not a
        // Pushable, is swallowed, and the method goes on to its own version check.
        try {
            // The adapter class is found by naming convention: a push type of "fcm" resolves to
            // com.pridalio.android.gamebase.push.fcm.PushFcm, read through its Kotlin object INSTANCE
            // field.
            val pushType = gamebasePushInitSettings.pushType.lowercase()
            val adapterName = "Push" + Strings.capitalize(pushType)
            val clazz = Class.forName(
                "com.pridalio.android.gamebase.push.$pushType.$adapterName"
            )
            val constructor = clazz.getDeclaredField("INSTANCE")
            constructor.isAccessible = true
            val adapter = constructor.get(null) as Pushable
            // A validation error is only sent as an internal report and does not stop
            // initialization. Only the version mismatch below returns early.
            val vEx = adapter.validate(activity.applicationContext)
            if (vEx != null) {
                com.pridalio.android.gamebase.sendInternalReport("Check Push Adapter Validate", vEx.message, vEx)
            }

            // Gamebase 와 Adapter 의 버전이 같은지 검사
            val adapterVersion = adapter.getAdapterVersion()
            // The comparison ignores case. Any difference is logged and reported, then returned as
            // NOT_INITIALIZED, skipping this adapter's own check below.
            if (!gamebaseVersion.equals(adapterVersion, ignoreCase = true)) {
                val message = "Gamebase.getSDKVersion($gamebaseVersion) != $adapterName.getAdapterVersion($adapterVersion)"
                val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", GamebaseError.NOT_INITIALIZED, message)
                Logger.w(TAG, message)
                reportVersionMismatched("Check Push Adapter Version($adapterName)", message)
                return error
            }
        } catch (e: Exception) {
        }

        // Adapter Version Check
        if (!gamebaseVersion.equals("2.43.0", ignoreCase = true)) {
            // This second check compares the SDK version with the version fixed in this adapter.
            // It runs even when the reflective lookup above failed.
            val message = "Gamebase.getSDKVersion($gamebaseVersion) != ${this::class.java.simpleName}(2.43.0)"
            val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", GamebaseError.NOT_INITIALIZED, message)
            Logger.w(TAG, message)
            reportVersionMismatched("Check Push Adapter Version(${this::class.java.simpleName})", message)
            return error
        }
        // Null means the adapter lookup either matched or failed quietly, and this adapter's own
        // version matched.
        return null
    }

    /**
     * When no options have been saved, the SDK's default options are used, so the converter never
     * receives null.
     */
    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        var cynoVioNotificationOptions = NotificationHelper.getOptions(context)
        if (cynoVioNotificationOptions == null) {
            cynoVioNotificationOptions = NotificationOptions.createDefault()
        }

        // toBuilder().build() passes a rebuilt copy of the options to the converter instead of the
        // object returned above.
        val options = cynoVioNotificationOptions.toBuilder().build()
        return options.toGamebaseNotificationOptions(context)
    }

    /**
     * Reports the user's current agreement flags and language as a PushConfiguration. Each path
     * gives the callback either a configuration or an exception, never both.
     */
    override fun queryPush(
        activity: Activity,
        callback: (PushConfiguration?, GamebaseException?) -> Unit,
    ) {
        Logger.d(TAG, "queryPush()")

        // TOAST Push SDK 를 초기화한다.
        val initException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        // The configuration is rebuilt from the builder stored by initialize. A null builder
        // yields a null configuration, which is reported here without calling the SDK.
        if (initException != null) {
            Logger.w(TAG, "queryPush failed : $initException")
            callback(null, initException)
            return
        }

        // TOAST Push SDK 등록된 토큰을 반환하는 메소드를 호출한다.
        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        CynoVioPush.queryTokenInfo(activity) { result: PushError, info: PushResult? ->
            // TOAST Push SDK 등록된 토큰을 반환하는 성공/실패를 처리(콜백)하는 리스너를 호출한다.
            if (result.isSuccess && info != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $info")
                val pushConfiguration = PushConfiguration(
                    info.agreement.isAllowNotifications,
                    info.agreement.isAllowAdvertisements,
                    info.agreement.isAllowNightAdvertisements,
                    info.language
                )
                callback(pushConfiguration, null)
            } else if (result.isSuccess) {
                val useException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.PushAdapter",
                    GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, useException)
            } else {
                val exception = toGamebaseException(result)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $exception")
                callback(null, exception)
            }
        }
    }

    /**
     * Same flow and error handling as queryPush, but the full token info is converted with
     * toGamebasePushTokenInfo instead of being reduced to agreement flags and language.
     */
    override fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryTokenInfo()")

        // TOAST Push SDK 를 초기화한다.
        val initException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initException != null) {
            Logger.w(TAG, "queryTokenInfo failed : $initException")
            callback(null, initException)
            return
        }

        // TOAST Push SDK 등록된 토큰을 반환하는 메서드를 호출한다.
        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        CynoVioPush.queryTokenInfo(activity) { result: PushError, info: PushResult? ->
            // TOAST Push SDK 등록된 토큰을 반환하는 성공/실패를 처리(콜백)하는 리스너를 호출한다.
            if (result.isSuccess && info != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $info")
                callback(
                    info.toGamebasePushTokenInfo(),
                    null
                )
            } else if (result.isSuccess) {
                val useException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.PushAdapter",
                    GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, useException)
            } else {
                val exception = toGamebaseException(result)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $exception")
                callback(null, exception)
            }
        }
    }

    /**
     * Sets the display language, initializes the SDK, saves and applies notification options, then
     * registers the token with the user's agreement flags. The language has to be set before
     * initializeToastPush, because the configuration is built from the builder at that moment.
     */
    override fun registerToken(
        activity: Activity,
        pushConfiguration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit,
    ) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        // A null or empty displayLanguageCode falls back to Gamebase's current display language
        // code. A value such as "ko" is used as given.
        val displayLanguage =
            if (pushConfiguration.displayLanguageCode.isNullOrEmpty()) Gamebase.getDisplayLanguageCode() else pushConfiguration.displayLanguageCode
        toastConfigBuilder?.setLanguageCode(displayLanguage)

        // TOAST Push SDK 를 초기화한다.
        val initException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initException != null) {
            Logger.w(TAG, "registerToken failed : $initException")
            callback(initException)
            return
        }

        // Null options leave both the encrypted saved copy and the SDK's notification options
        // untouched. Options are stored only after initialization has succeeded.
        if (options != null) {
            PreferencesUtil.putEncryptedString(
                "gamebase.push.notification.options",
                options.toString()
            )
            NotificationHelper.setOptions(activity.applicationContext, options.toCynoVioNotificationOptions(activity.applicationContext))
        }

        // TOAST Push SDK 푸시 수신 동의/거부 표시를 한다.
        val notification = pushConfiguration.pushEnabled
        val advertisingDaytime = pushConfiguration.adAgreement
        val advertisingNight = pushConfiguration.adAgreementNight
        Logger.v(
            TAG, "CynoVioPush.registerToken(" +
                    "$notification, $advertisingDaytime, $advertisingNight)"
        )
        // The notification flag is passed when the builder is created, while the daytime and night
        // advertising flags are set separately.
        val builder = AgreementSettings.newBuilder(notification)
        builder.setAllowAdvertisements(advertisingDaytime)
        builder.setAllowNightAdvertisements(advertisingNight)
        val settings = builder.build()
        // Only this call is guarded. An exception thrown synchronously by registerToken reaches
        // the callback as PUSH_EXTERNAL_LIBRARY_ERROR with the cause attached. Outcomes delivered
        // to the listener go through toGamebaseException instead.
        try {
            CynoVioPush.registerToken(activity, settings) { result: PushError, info: PushResult? ->
                // TOAST Push SDK 푸시 수신 동의/거부 표시를 성공/실패를 처리(콜백)하는 리스너를 호출한다.
                if (result.isSuccess) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $info")
                    callback(null)
                } else {
                    val exception = toGamebaseException(result)
                    Logger.w(TAG, "registerToken.onRegister() is failed : $exception")
                    callback(exception)
                }
            }
        } catch (e: Exception) {
            val unexpectedException = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter",
                GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                "Unexpected Exception",
                e
            )
            Logger.w(TAG, "registerToken.onRegister() is failed : $unexpectedException")
            callback(unexpectedException)
        }
    }

    /**
     * On success the callback receives the token string the SDK reports, which may be null. On
     * failure it receives only the exception.
     */
    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        // TOAST Push SDK 를 초기화한다.
        val initException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initException != null) {
            Logger.w(TAG, "unregisterToken failed : $initException")
            callback(null, initException)
            return
        }

        // TOAST Push SDK 등록된 토큰을 제거하는 메서드를 호출한다.
        Logger.v(TAG, "ToastPush.unregisterToken()")
        CynoVioPush.unregisterToken(activity) { result: PushError, token: String? ->
            // TOAST Push SDK 등록된 토큰을 제거하는 성공/실패를 처리(콜백)하는 리스너를 호출한다.
            if (result.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $token")
                callback(token, null)
            } else {
                val exception = toGamebaseException(result)
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $exception")
                callback(null, exception)
            }
        }
    }

    /**
     * Checks run in order: a null push type is reported before a null configuration.
     * CynoVioPush.initialize is called only when both are present, and its outcome is not
     * inspected here.
     */
    private fun initializeToastPush(pushType: String?, configuration: PushInitConfiguration?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")
        if (pushType == null) {
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter",
                GamebaseError.PUSH_UNKNOWN_ERROR,
                "pushType is null"
            )
        }
        if (configuration == null) {
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter",
                GamebaseError.PUSH_UNKNOWN_ERROR,
                "configuration is null"
            )
        }
        CynoVioPush.initialize(pushType, configuration)
        return null
    }

    /**
     * Builds a label from the SDK error code and message and wraps it in a
     * PUSH_EXTERNAL_LIBRARY_ERROR. The SDK's cause is attached when one exists.
     */
    private fun toGamebaseException(pushError: PushError): GamebaseException {
        val errorCode = pushError.code

        // Known codes get a name and any other code gets an empty prefix. For example, code 104
        // with message "timeout" yields "API_SERVER_ERROR(104) : timeout", while code 999 yields
        // "(999) : timeout".
        var className: String? = when (errorCode) {
            // SUCCESS
            0 -> "OK"

            // NOT_INITIALIZE
            100 -> "NOT_INITIALIZE"

            // TOAST_PUSH_PROVIDER_SDK_ERROR
            101 -> "PROVIDER_SDK_ERROR"

            // USER_ID_NOT_REGISTERED
            102 -> "USER_ID_NOT_REGISTERED"

            // UNSUPPORTED_PUSH_TYPE
            103 -> "UNSUPPORTED_PUSH_TYPE"

            // API_SERVER_ERROR
            104 -> "API_SERVER_ERROR"

            // TOKEN_NOT_REGISTERED
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }
        className += "($errorCode) : " + pushError.message

        // The inner exception carries the SDK's numeric code and the label. The cause is included
        // only when pushError.cause is non-null; otherwise the second branch builds the same error
        // without it.
        return pushError.cause?.let {
            GamebaseError.newError(
                "com.pridalio.android.gamebase.toastpush.PushAdapter",
                GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                GamebaseException(
                    "TOAST Push SDK",
                    errorCode,
                    className!!,
                    it
                )
            )
        } ?: GamebaseError.newError(
            "com.pridalio.android.gamebase.toastpush.PushAdapter",
            GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
            GamebaseException(
                "TOAST Push SDK",
                errorCode,
                className!!
            )
        )
    }

    companion object {
        private val TAG: String = PushAdapter::class.java.simpleName
    }
}
