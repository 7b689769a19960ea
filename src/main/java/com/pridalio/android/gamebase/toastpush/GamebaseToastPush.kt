/*
 * Wraps one push adapter, picked at setup, behind checks that run before every query and
 * registration. initializePushAdapter picks the configured type if its adapter class can be
 * loaded, else the first type that can be loaded, and creates and initializes that adapter. Each
 * public query or registration first runs validatePushState and, on failure, reports the error
 * through its callback without touching the adapter. Registration outcomes, success or failure,
 * also go to every stored listener that implements PushRegisterListener. release empties the
 * listeners and drops the adapter, so later calls fail validation with NOT_SUPPORTED.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseException2
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.util.Strings
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.listeners.push.PushListener
import com.pridalio.android.gamebase.push.listener.PushRegisterListener
import java.util.concurrent.CopyOnWriteArraySet

internal class GamebaseToastPush(private val activity: Activity,
                                 pushTypeByConfiguration: String,
                                 private val initSettings: GamebaseToastPushInitSettings) : BaseLaunchingInfoListener() {
    /**
     * Stays null until initializePushAdapter creates an adapter; while null, validatePushState
     * rejects every call.
     */
    private var pushAdapter: GamebaseToastPushable? = null
    private val pushType = pushTypeByConfiguration
    /**
     * A copy-on-write set ignores duplicate listeners, and notifyListeners walks a snapshot, so
     * adding or removing a listener during notification does not disturb it.
     */
    private val listeners: MutableSet<PushListener> = CopyOnWriteArraySet()

    fun initializePushAdapter(): GamebaseException? {
        Logger.d(LOG_TAG, "GamebaseToastPush.init($initSettings)")
        // Each branch calls getAvailablePushTypes again, so class lookups can run up to three
        // times here.
        val selectedType = when {
            isAvailablePushType(pushType) -> pushType
            getAvailablePushTypes().isNotEmpty() -> getAvailablePushTypes()[0]
            else -> null
        }
        try {
            // When no type qualifies, selectedType is null and the non-null assertion throws
            // NullPointerException; the RuntimeException branch catches it and logs it, leaving
            // pushAdapter null.
            pushAdapter = PushProvider.newToastPushable(selectedType!!)
            // The adapter is assigned before initialize runs, so it stays set even when initialize
            // returns an error; that error is handed back to the caller.
            return pushAdapter?.initialize(activity, initSettings)
        } catch (e: RuntimeException) {
            Logger.v(LOG_TAG, "This is not error : ${e.message}")
        } catch (pe: GamebaseException2) {
            Logger.v(LOG_TAG, "This is not error : ${pe.message}")
        } catch (e: Exception) {
            Logger.v(LOG_TAG, "This is not error : ${e.message}")
        }

        // Reached only after one of the caught exceptions has been logged.
        return null
    }

    fun clearListeners() {
        listeners.clear();
    }

    fun release() {
        clearListeners()
        pushAdapter = null
    }

    fun getNotificationOptions(context: Context): GamebaseNotificationOptions? {
        Logger.d(LOG_TAG, "getNotificationOptions()")

        var validPushState = validatePushState()
        if (validPushState.isFailure()) {
            return null
        }
        return pushAdapter?.getNotificationOptions(context)
    }

    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        Logger.d(LOG_TAG, "queryPush()")

        var validPushState = validatePushState()
        if (validPushState.isFailure()) {
            // Validation failures return null data together with the error.
            callback.onCallback(null, validPushState)
            return
        }
        pushAdapter?.queryPush(activity){ configuration: PushConfiguration?, exception: GamebaseException? ->
            callback.onCallback(configuration, exception)
        }
    }

    fun registerPush(activity: Activity, pushCfg: PushConfiguration, options: GamebaseNotificationOptions?, callback: GamebaseCallback?) {
        Logger.d(LOG_TAG, "registerPush($pushCfg)")

        var validPushState = validatePushState()
        if (validPushState.isFailure()) {
            callback?.onCallback(validPushState)
            // Listeners hear of a validation failure too, after the caller's callback has run.
            notifyListeners(initSettings, pushCfg, options, validPushState)
            return
        }
        // The adapter's result goes first to the caller's callback and then to the listeners, in
        // that order.
        pushAdapter?.registerToken(activity, pushCfg, options) { e ->
            callback?.onCallback(e)
            notifyListeners(initSettings, pushCfg, options, e)
        }
    }


    fun checkNotificationsEnabled(inContext: Context, callback: GamebaseDataCallback<Boolean>) {
        // An Activity is swapped for its application context before the system service is fetched.
        val context = if (inContext is Activity) inContext.applicationContext else inContext
        try {
            // From Android O on, the answer is true only if notifications are on for the app and
            // no channel has IMPORTANCE_NONE. For example, two channels with one blocked give
            // false, and no channels at all give true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (!notificationManager.areNotificationsEnabled()) {
                    callback.onCallback(false, null)
                    return
                }
                for (channel in notificationManager.notificationChannels) {
                    if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                        callback.onCallback(false, null)
                        return
                    }
                }
                callback.onCallback(true, null)
            } else {
                // Below O there are no channels, so only the app-wide setting is checked.
                callback.onCallback(NotificationManagerCompat.from(context).areNotificationsEnabled(), null)
            }
        } catch (e: java.lang.Exception) {
            // Any failure while querying is reported as false together with a PUSH_UNKNOWN_ERROR
            // that wraps the exception.
            callback.onCallback(false, GamebaseError.newError(DOMAIN, GamebaseError.PUSH_UNKNOWN_ERROR, e))
        }
    }

    fun addListener(listener: PushListener) {
        listeners.add(listener)
    }

    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        Logger.d(LOG_TAG, "queryTokenInfo()")
        var validPushState = validatePushState()
        if (validPushState.isFailure()) {
            callback.onCallback(null, validPushState)
            return
        }
        pushAdapter?.queryTokenInfo(activity) { token, e ->
            callback.onCallback(token, e)
        }
    }

    fun removeListener(listener: PushListener) {
        listeners.remove(listener)
    }

    // LaunchingInfo Listener
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) = Unit


    /**
     * A type counts as available only when its adapter class can be loaded; its name is built from
     * the lowercased type, e.g. type "Fcm" gives "com.pridalio.android.gamebase.push.fcm.PushFcm".
     */
    private fun getAvailablePushTypes(): List<String> {
        // The candidate type names are the string field values of PushProvider.Type, and the order
        // of this list decides which type is the fallback.
        val pushTypes = Utility.getStringFieldValues(PushProvider.Type::class.java.name, true)
        val availablePushTypes = ArrayList<String>()
        for (pushType in pushTypes) {
            try {
                val lowerCaseType = pushType.lowercase()
                val className = "com.pridalio.android.gamebase.push.$lowerCaseType.Push" + Strings.capitalize(lowerCaseType)
                Class.forName(className)
                availablePushTypes.add(pushType)
            } catch (e: ClassNotFoundException) {
                // There is no class.
            }
        }

        return availablePushTypes
    }

    private fun hasUserId(): Boolean {
        val userId = Gamebase.getUserID()
        // A null, empty or whitespace-only ID counts as not logged in.
        return !(userId.isNullOrBlank())
    }

    private fun notifyListeners(settings: GamebaseToastPushInitSettings, configuration: PushConfiguration, options: GamebaseNotificationOptions?, error: GamebaseException?) {
        // Listeners that do not implement PushRegisterListener are skipped here.
        listeners.filterIsInstance<PushRegisterListener>().forEach { listener -> listener.onPushRegister(settings, configuration, options, error)}

    }

    private fun isAvailablePushType(pushType: String): Boolean {
        return getAvailablePushTypes().contains(pushType)
    }

    /**
     * The checks run in a fixed order and the first failure wins. For example, with the SDK not
     * initialized and no adapter, the result is NOT_INITIALIZED, not NOT_SUPPORTED. A null result
     * means every check passed.
     */
    private fun validatePushState(): GamebaseException? {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
        }
        if (pushAdapter == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Push adapter is not exist")
        }
        if (!hasUserId()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
        }
        return null
    }

    companion object {
        private val LOG_TAG: String = GamebaseToastPush::class.java.simpleName
        /**
         * Used as the error domain for every error this class creates.
         */
        private const val DOMAIN: String = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
    }
}
