/*
 * Loads localized string tables on a background thread and answers lookups for string keys,
 * falling back through several language codes. initialize clears the shared container, then
 * loadResource tries a user raw file, a user asset path and finally the configured default source,
 * merging only the first that loads before setting the display language. Launching results,
 * success or failure, arrive through the listener methods. They may replace the default and device
 * codes and, when the display language has no loaded strings, switch it to the device code.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.LocaleUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.language.AbstractStringLoader
import com.pridalio.android.gamebase.language.LocalizedStringContainer
import com.pridalio.android.gamebase.language.LocalizedStrings
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.properties.Delegates

class GamebaseLanguage : LaunchingInfoListener {

    constructor() {}

    private lateinit var applicationContext: Context

    /**
     * Returns the same private container instance the loaders merge into, so callers see later
     * merges.
     */
    val localizedStringContainer: LocalizedStringContainer
        get() = gamebaseLocalizedStringContainer

    /**
     * Assigned by initialize, by the observer of defaultStringSourceInfoPair, and by loadResource
     * when a user file or asset loads; reading it before any of these throws, as with any lateinit
     * property.
     */
    private lateinit var gamebaseStringLoader: AbstractStringLoader

    private val gamebaseLocalizedStringContainer: LocalizedStringContainer = LocalizedStringContainer()

    var defaultLanguageCodeFromLaunching = "en"

    /**
     * Starts from the device locale through LocaleUtil and may be overwritten by launching data;
     * it is the second code tried in getLocalizedStringValue.
     */
    var deviceLanguageCodeFromLaunching: String = LocaleUtil.getLanguageCode()

    /**
     * Raised by the displayLanguageCode setter when the chosen code has no loaded strings;
     * updateLanguageSettingsByLaunching reads it to decide whether to switch to the device code.
     */
    private var needUpdateDisplayLanguageByLaunching = false

    /**
     * The property initializer does not run the setter, so the flag stays false until the first
     * assignment; for example, setting 'fr' while the container holds only 'en' and 'ko' raises
     * it.
     */
    var displayLanguageCode: String = deviceLanguageCodeFromLaunching
        set(value) {
            needUpdateDisplayLanguageByLaunching = false
            if (!gamebaseLocalizedStringContainer.containsLanguage(value)) {
                needUpdateDisplayLanguageByLaunching = true
            }
            field = value
        }

    /**
     * The observer runs only on reassignment, not for this initial FILE pair, which is why
     * initialize also builds the loader from the pair.
     */
    var defaultStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(Pair(GamebaseStringSourceType.FILE, DEFAULT_LOCALIZED_JSON_FILE_NAME), { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createFromPair(newValue)
    })

    private fun clearPreviousData() {
        gamebaseLocalizedStringContainer.clear()
    }

    /**
     * Delegates to getOrCreateLanguage, so an unknown code yields a table for that code rather
     * than null.
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        return gamebaseLocalizedStringContainer.getOrCreateLanguage(languageCode)
    }

    @JvmOverloads
    fun initialize(context: Context, displayLanguageCode: String = defaultLanguageCodeFromLaunching, callback: (() -> Unit)?) {
        applicationContext = context
        gamebaseStringLoader = StringLoaderFactory.createFromPair(defaultStringSourceInfoPair)

        // Drops tables from an earlier initialize so a repeated call does not keep languages from
        // a previous source.
        clearPreviousData()
        loadResource(context) {
            this.displayLanguageCode = displayLanguageCode
            callback?.invoke()
        }
    }

    /**
     * Runs on a new thread and calls callback exactly once on each of its three exit paths, after
     * any merge has finished.
     */
    private fun loadResource(context: Context, callback: () -> Unit) {
        thread {
            var logLevel = Logger.getLogLevel()

            // Forces log level 2 while probing; the saved level is restored only if the level
            // still equals tempLogLevel, so a change made meanwhile by other code is kept.
            Logger.setLogLevel(2)

            val tempLogLevel = Logger.getLogLevel()

            // custom resource(raw)
            var startTime = System.currentTimeMillis()
            val fileLoader = StringLoaderFactory.create(GamebaseStringSourceType.FILE) // USER raw file
            // The user sources are probed with logError off; only the default source at the end
            // loads with it on.
            val fileLoadingResult = fileLoader.loadWithResultBlocking(context, USER_LOCALIZED_JSON_FILE_NAME, logError = false)
            if (fileLoadingResult.isSuccess) {
                Logger.v(TAG, "Load user raw file : ${System.currentTimeMillis() - startTime}ms")
                Logger.d(TAG, "Loading GamebaseStrings via 'User Custom Resource(Raw)' Succeeded.")

                if (Logger.getLogLevel() == tempLogLevel) {
                    Logger.setLogLevel(logLevel)
                }

                // A successful user source also becomes the current loader, replacing the one
                // built from defaultStringSourceInfoPair, and the default source is then not
                // loaded.
                gamebaseStringLoader = fileLoader
                gamebaseLocalizedStringContainer.merge(fileLoadingResult.container)

                callback()
                return@thread
            } else {
                Logger.v(TAG, "Checking user raw file : ${System.currentTimeMillis() - startTime}ms")
            }

            // custom assets
            startTime = System.currentTimeMillis()
            val assetLoader = StringLoaderFactory.create(GamebaseStringSourceType.ASSET) // USER file in assets
            val assetLoadingResult = assetLoader.loadWithResultBlocking(context, UNITY_LOCALIZED_JSON_ASSET_PATH, logError = false)
            if (assetLoadingResult.isSuccess) {
                Logger.v(TAG, "Load user assets : ${System.currentTimeMillis() - startTime}ms")
                Logger.d(TAG, "Loading GamebaseStrings via 'User Custom Assets' Succeeded.")

                if (Logger.getLogLevel() == tempLogLevel) {
                    Logger.setLogLevel(logLevel)
                }

                gamebaseStringLoader = assetLoader
                gamebaseLocalizedStringContainer.merge(assetLoadingResult.container)

                callback()
                return@thread
            } else {
                Logger.v(TAG, "Checking user resource : ${System.currentTimeMillis() - startTime}ms")
            }

            // default
            startTime = System.currentTimeMillis()
            // Reached only when both user sources fail; on failure nothing is merged, the
            // container stays cleared, and lookups end by returning the key itself.
            val result = gamebaseStringLoader.loadWithResultBlocking(context, defaultStringSourceInfoPair.second, logError = true)
            if (result.isSuccess) {
                Logger.d(TAG, "Loading GamebaseStrings via ${defaultStringSourceInfoPair.first} Success.")
                gamebaseLocalizedStringContainer.merge(result.container)
            } else {
                Logger.w(TAG, """
                    Loading GamebaseStrings via ${defaultStringSourceInfoPair.first}
                    Failed: ${result.exception}
                    """)
            }
            Logger.v(TAG, "Load default resource : ${System.currentTimeMillis() - startTime}ms")

            if (Logger.getLogLevel() == tempLogLevel) {
                Logger.setLogLevel(logLevel)
            }

            callback()
        }
    }

    /**
     * The default code is rejected when null or empty, the device code when null or blank; a
     * rejected code keeps its previous value and is reported.
     */
    private fun updateLanguageSettingsByLaunching(defaultLanguageCodeFromLaunching: String?, deviceLanguageCodeFromLaunching: String?) {
        if (defaultLanguageCodeFromLaunching.isNullOrEmpty()) {
            Logger.w(TAG, "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
            sendInternalReport("GamebaseLanguage.onLaunchingInfoUpdate", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
        } else {
            Logger.v(TAG, "Default language code is updated to '$defaultLanguageCodeFromLaunching' from '${this.defaultLanguageCodeFromLaunching}'.")
            this.defaultLanguageCodeFromLaunching = defaultLanguageCodeFromLaunching
        }

        if (deviceLanguageCodeFromLaunching.isNullOrBlank()) {
            Logger.w(TAG, "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
            sendInternalReport("GamebaseLanguage.onLaunchingInfoUpdate", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
        } else {
            Logger.v(TAG, "Device language code is updated to '$deviceLanguageCodeFromLaunching' from '${this.deviceLanguageCodeFromLaunching}'.")
            this.deviceLanguageCodeFromLaunching = deviceLanguageCodeFromLaunching
        }

        // Acts only when the display code had no strings. Example: with display 'fr' not loaded
        // and device 'ko' loaded, display becomes 'ko', and the setter clears the flag.
        if (needUpdateDisplayLanguageByLaunching) {
            if (gamebaseLocalizedStringContainer.containsLanguage(this.deviceLanguageCodeFromLaunching)) {
                Logger.v(TAG, "Display language code is updated to '${this.deviceLanguageCodeFromLaunching}' from '${displayLanguageCode}'.")
                displayLanguageCode = this.deviceLanguageCodeFromLaunching
            } else {
                Logger.v(TAG, "Display language code is not updated to '${this.deviceLanguageCodeFromLaunching}' because Gamebase doesn't have languageCode(${this.deviceLanguageCodeFromLaunching}).")
            }
        }
    }

    /**
     * Tries the display, device, launching-default and 'en' codes in that order, each lowercased
     * with Locale.ROOT. Example: with display 'KO' and device 'ja' absent and default 'en'
     * present, it returns the English value; if every code misses, the key itself comes back.
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        val stringValues = gamebaseLocalizedStringContainer.getDifferingStrings(localizedStringKey)
        return stringValues[displayLanguageCode.lowercase(Locale.ROOT)]
                ?: stringValues[deviceLanguageCodeFromLaunching.lowercase(Locale.ROOT)]
                ?: stringValues[defaultLanguageCodeFromLaunching.lowercase(Locale.ROOT)]
                ?: stringValues[DEFAULT_LANGUAGE_CODE.lowercase(Locale.ROOT)]
                ?: warnAndReport(localizedStringKey)
    }

    /**
     * Reports the missing key and returns the key text, so the lookup never yields null.
     */
    private fun warnAndReport(localizedStringKey: String): String {
        val errorMessage = "The key '$localizedStringKey' is not exist in $USER_LOCALIZED_JSON_FILE_NAME"

        sendInternalReport("GamebaseLanguage.getLocalizedStringValue", errorMessage)

        return localizedStringKey
    }

    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        // fromException may yield null, and then a launching failure leaves the language settings
        // unchanged.
        LanguageByLaunching.fromException(gbException)?.also { str: LanguageByLaunching ->
            updateLanguageSettingsByLaunching(str.defaultLanguage, str.deviceLanguage)
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(launchingInfo.defaultLanguageCodeFromLaunching, launchingInfo.deviceLanguageCodeFromLaunching)
    }

    companion object {
        private const val TAG = "GamebaseLanguage"

        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json" // 기본 json

        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"           // 사용자가 확장 가능한 json

        /**
         * Asset path probed second in loadResource, after the user raw file.
         */
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"

        /**
         * Last code tried in getLocalizedStringValue before falling back to the key itself.
         */
        const val DEFAULT_LANGUAGE_CODE = "en"
    }

}
