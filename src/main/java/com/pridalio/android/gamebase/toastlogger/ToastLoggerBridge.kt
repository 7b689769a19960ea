package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.cynovio.android.ServerZone
import com.cynovio.android.logger.b_2
import com.cynovio.android.logger.c_2
import com.cynovio.android.logger.g
import com.cynovio.android.logger.h
import com.cynovio.android.logger.i
import com.cynovio.android.logger.j.a_2
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener

import java.util.Locale

object ToastLoggerBridge : LaunchingInfoListener() {

    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        "initialize(%s)".format(loggerConfiguration.toString()).run {
            Logger.d("GamebaseToastLogger", this)

            // The zone string is uppercased with the root locale so results do not depend on the
            // device language; unknown names fall back to REAL.
            val zoneType =
                ServerZone.parse(loggerConfiguration.zoneType.uppercase(Locale.ROOT), ServerZone.REAL)

            // The three values are set on the builder before a() builds the configuration passed
            // to g.a.
            h.d().apply {
                e(loggerConfiguration.appKey)
                f(loggerConfiguration.enableCrashReporter)
                g(zoneType)
            }.a().run {
                // Unlike initializeWithCallback, exceptions from initialization are not caught
                // here.
                g.a(this)
            }
        }
    }

    fun initializeWithCallback(context: Context, callback: (GamebaseException?) -> Unit) {
        val (appKey, error) = getAppKey(context)

        // A missing key ends setup here; the callback receives the read error, which may itself be
        // null.
        if (isFailure(error) || appKey == null) {
            callback(error)
            return
        }

        val enableCrashReporter = isEnableCrashReporter(context)
        val zoneType = getServiceZone(context)

        h.d().apply {
            e(appKey)
            f(enableCrashReporter)
            g(zoneType)
        }.a().run {
            try {
                g.a(this)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                Logger.w("GamebaseToastLogger", e.message)
                callback(
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                        3,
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

        // Reached only when initialization threw nothing, so a null error means success.
        callback(null)
    }

    fun log(cynoVioLogLevel: c_2, message: String, userFields: Map<String, String>) {
        // Every public call checks g.b() first; before initialization it only logs a warning.
        if (g.b()) {
            b_2.g().run {
                b(cynoVioLogLevel)
                c(message)
                f(userFields)
                a()
            }.also {
                g.c(it)
            }
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    fun setCrashListener(adapter: CrashListener) {
        if (g.b()) {
            Logger.d("GamebaseToastLogger", "setCrashListener()")
            // The lambda reads adapter.userFields each time it runs, not once at registration.
            g.f {
                adapter.userFields
            }
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (g.b()) {
            Logger.d("GamebaseToastLogger", "setLoggerListener()")
            g.g(LoggerListenerAdapter(listener))
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    fun setUserField(field: String, value: Any) {
        if (g.b()) {
            "setUserField(%s, %s)".format(field, value.toString()).run {
                Logger.d("GamebaseToastLogger", this)
                g.h(field, value)
            }
        } else {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
        }
    }

    /**
     * Launching updates are ignored by this bridge.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Wraps each NHN Cloud callback and converts entries into Gamebase LogEntry objects.
     */
    class LoggerListenerAdapter(private val listener: LoggerListener) : i {
        /**
         * Send errors are wrapped as LOGGER_EXTERNAL_LIBRARY_ERROR before reaching the listener.
         */
        override fun a(logEntry: b_2, e: Exception) {
            listener.onError(
                LogEntry(logEntry),
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                    GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR,
                    e
                )
            )
        }

        override fun b(logEntry: b_2, filter: a_2) {
            listener.onFilter(LogEntry(logEntry), LogFilter(filter.b()))
        }

        override fun c(logEntry: b_2) {
            listener.onSuccess(LogEntry(logEntry))
        }

        override fun d(logEntry: b_2) {
            listener.onSave(LogEntry(logEntry))
        }
    }
}
