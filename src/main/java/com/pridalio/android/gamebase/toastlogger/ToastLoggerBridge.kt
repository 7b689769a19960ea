/*
 * Bridges Gamebase logger calls to CynoVioLogger. initialize builds the library configuration from
 * a LoggerConfiguration, while initializeWithCallback reads app key, crash flag and zone from
 * manifest or resources through the resolver functions and reports the outcome through its
 * callback. log, setCrashListener, setLoggerListener and setUserField act only once
 * CynoVioLogger.isInitialized() is true and otherwise just log a warning. LoggerListenerAdapter
 * turns library send events into LoggerListener callbacks, wrapping each entry in a LogEntry.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.cynovio.android.ServerZone
import com.cynovio.android.crash.UserInfo
import com.cynovio.android.logger.CynoVioLogger
import com.cynovio.android.logger.CynoVioLoggerConfiguration
import com.cynovio.android.logger.LogEntry2
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.LogSendListener
import com.cynovio.android.logger.j.LogSendResult
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener

import java.util.Locale

object ToastLoggerBridge : BaseLaunchingInfoListener() {

    /**
     * Nothing here catches exceptions, so a failure in parsing or in CynoVioLogger.initialize
     * reaches the caller.
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        "initialize(%s)".format(loggerConfiguration.toString()).run {
            Logger.d("GamebaseToastLogger", this)

            // Uppercasing with Locale.ROOT turns the builder default "real" into "REAL" the same
            // way on every device locale; ServerZone.REAL is passed as the second argument, as in
            // the resolver's parse call.
            val zoneType =
                ServerZone.parse(loggerConfiguration.zoneType.uppercase(Locale.ROOT), ServerZone.REAL)

            // The three values are set on the builder before a() builds the configuration passed
            // to CynoVioLogger.initialize.
            CynoVioLoggerConfiguration.newBuilder().apply {
                setAppKey(loggerConfiguration.appKey)
                setEnabled(loggerConfiguration.enableCrashReporter)
                setZone(zoneType)
            }.build().run {
                CynoVioLogger.initialize(this)
            }
        }
    }

    /**
     * On each path that returns normally the callback is called once: with the read error, with a
     * wrapped library error, or with null on success.
     */
    fun initializeWithCallback(context: Context, callback: (GamebaseException?) -> Unit) {
        val (appKey, error) = getAppKey(context)

        // Stops before any configuration is built when the key read fails or gives no key; the
        // callback gets the read's error value unchanged.
        if (error.isFailure() || appKey == null) {
            callback(error)
            return
        }

        // With neither a manifest nor a resource entry, the crash reporter stays enabled and the
        // zone falls back to REAL.
        val enableCrashReporter = isEnableCrashReporter(context)
        val zoneType = getServiceZone(context)

        CynoVioLoggerConfiguration.newBuilder().apply {
            setAppKey(appKey)
            setEnabled(enableCrashReporter)
            setZone(zoneType)
        }.build().run {
            // IllegalArgumentException maps to INVALID_PARAMETER and IllegalStateException to
            // LOGGER_EXTERNAL_LIBRARY_ERROR, each ending the call; any other exception is not
            // caught here and the callback is not called.
            try {
                CynoVioLogger.initialize(this)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                Logger.w("GamebaseToastLogger", e.message)
                callback(
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                        GamebaseError.INVALID_PARAMETER,
                        e
                    )
                )
                return
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Logger.w("GamebaseToastLogger", e.message)
                callback(
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                        GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR,
                        e
                    )
                )
                return
            }
        }

        callback(null)
    }

    fun log(cynoVioLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        // Every public call checks CynoVioLogger.isInitialized() first; before initialization it only logs a warning.
        if (CynoVioLogger.isInitialized()) {
            // Each call builds one entry carrying the level, the message as body and the given
            // user fields.
            LogEntry2.builder().run {
                setLogLevel(cynoVioLogLevel)
                setBody(message)
                addUserFields(userFields)
                build()
            }.also {
                CynoVioLogger.log(it)
            }
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    fun setCrashListener(adapter: UserInfo) {
        if (CynoVioLogger.isInitialized()) {
            Logger.d("GamebaseToastLogger", "setCrashListener()")
            // The lambda reads adapter.userFields whenever the library invokes it rather than
            // taking a copy now.
            CynoVioLogger.setUserInfo {
                adapter.userFields
            }
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (CynoVioLogger.isInitialized()) {
            Logger.d("GamebaseToastLogger", "setLoggerListener()")
            CynoVioLogger.setListener(LoggerListenerAdapter(listener))
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    fun setUserField(field: String, value: Any) {
        if (CynoVioLogger.isInitialized()) {
            "setUserField(%s, %s)".format(field, value.toString()).run {
                Logger.d("GamebaseToastLogger", this)
                CynoVioLogger.setUserField(field, value)
            }
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    /**
     * Launching info updates are ignored by this bridge.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Maps each library send event to one LoggerListener call: failure to onError with a
     * LOGGER_EXTERNAL_LIBRARY_ERROR wrapping the exception, detail to onFilter, acceptance to
     * onSuccess and logging to onSave.
     */
    class LoggerListenerAdapter(private val listener: LoggerListener) : LogSendListener {
        override fun onEntryFailed(logEntry: LogEntry2, e: Exception) {
            listener.onError(
                LogEntry(logEntry),
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                    GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR,
                    e
                )
            )
        }

        override fun onEntryWithDetail(logEntry: LogEntry2, filter: LogSendResult) {
            // The filter is identified only by the result's name.
            listener.onFilter(LogEntry(logEntry), LogFilter(filter.name))
        }

        override fun onEntryAccepted(logEntry: LogEntry2) {
            listener.onSuccess(LogEntry(logEntry))
        }

        override fun onEntryLogged(logEntry: LogEntry2) {
            listener.onSave(LogEntry(logEntry))
        }
    }
}
