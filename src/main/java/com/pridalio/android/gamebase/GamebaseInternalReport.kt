/*
 * Turns results from auth, purchase, push, analytics, web view, terms, observer and server-push
 * callbacks into structured log entries sent through an external logger. The constructor starts a
 * background thread that picks the reporting configuration from the caller, an encrypted bundled
 * file or encrypted preferences. That thread then creates the logger and finally sets initStatus
 * to INITIALIZED, and report and post poll that status for a bounded time. Each public report
 * method collects its own custom fields and hands them to the top-level helpers. Those helpers
 * derive a stability code and log level and merge in fixed device fields, per-call environment
 * fields, exception fields and version fields before calling report, where canReport drops entries
 * unless the configuration is enabled and the level meets its threshold. Repeated purchase and
 * init failures are filtered through string-keyed executeIfNotDuplicated and clearDuplicationState
 * calls.
 */
@file:JvmName("GamebaseInternalReportKt")

package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.cynovio.android.ServerZone
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.token.TokenCallback
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.isExternalLibraryError
import com.pridalio.android.gamebase.base.isUserCanceled
import com.pridalio.android.gamebase.base.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchaseIdentifiable
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.gameanalytics.listener.LevelUpListener
import com.pridalio.android.gamebase.gameanalytics.listener.MismatchListener
import com.pridalio.android.gamebase.gameanalytics.listener.PurchaseListener
import com.pridalio.android.gamebase.gameanalytics.listener.PurchaseStatusListener
import com.pridalio.android.gamebase.gameanalytics.listener.UserDataListener
import com.pridalio.android.gamebase.iap.listener.ItemListOfNotConsumedListener
import com.pridalio.android.gamebase.iap.listener.ItemListPurchasableListener
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ResultListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.ValueListener
import com.pridalio.android.gamebase.internalreport.clearDuplicationState
import com.pridalio.android.gamebase.internalreport.decryptWithDefaultKey
import com.pridalio.android.gamebase.internalreport.executeIfNotDuplicated
import com.pridalio.android.gamebase.internalreport.rule.CountRule
import com.pridalio.android.gamebase.internalreport.rule.DailyBackoffRule
import com.pridalio.android.gamebase.internalreport.rule.WindowRule
import com.pridalio.android.gamebase.language.AbstractStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.push.listener.PushRegisterListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.terms.callback.TermsCallback
import com.pridalio.android.gamebase.validation.InternalReportValidateDecorator
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * 게임베이스 로깅 엔진을 동작시킨다.
 */
class GamebaseInternalReport(context: Context,
                             stability: LaunchingStability?,
                             userZoneType: String?,
                             appTypeCode: String?) :
        BaseLaunchingInfoListener(),
        TokenCallback,
        PushRegisterListener,
        ResultListener,
        ObserverListener,
        ValueListener,
        ItemListOfNotConsumedListener,
        ItemListPurchasableListener,
        PurchaseListener,
        PurchaseStatusListener,
        MismatchListener,
        LevelUpListener,
        UserDataListener,
        TermsCallback,
        ServerPushListener {

    /**
     * Set once by the init thread. It stays null when no configuration was found or logger
     * creation failed, and in that case report logs nothing.
     */
    private var logger: com.cynovio.android.logger.LoggerApi? = null
    /**
     * The configuration chosen by the init thread, read by canReport, getAppKeyVersion and
     * isUseFlagSpecificUser. While it is null every report is dropped.
     */
    private var launchingStability: LaunchingStability? = null
    /**
     * Milliseconds report has already spent waiting for initialization. Because it is a field, the
     * 5000 ms budget is shared by all report calls over the object's life, so once 5000 ms have
     * accumulated later calls no longer wait.
     */
    private var initWaitTime: Long = 0L
    /**
     * Goes NOT_INITIALIZED, then ASYNC_INITIALIZING in the constructor, then INITIALIZED at the
     * end of the init thread. It is atomic because that thread writes it while callers on other
     * threads poll it.
     */
    private val initStatus: AtomicReference<InitStatus> = AtomicReference(InitStatus.NOT_INITIALIZED)

    /**
     * Source type and name of the bundled configuration. Assigning a new pair rebuilds
     * gamebaseStringLoader through the observer, but the initial value does not run the observer,
     * so the loader stays unset until something assigns it.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
            Pair(GamebaseStringSourceType.FILE, "defaultstability.txt")
    ) { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createFromPair(newValue)
    }

    /**
     * Assigned only by the observer above or by the init thread just before it loads the bundled
     * file.
     */
    private lateinit var gamebaseStringLoader: AbstractStringLoader
    /**
     * Sent with every report as GBProjectTypeCode and replaced whenever onLaunchingInfoUpdate
     * receives new launching info.
     */
    var appTypeCode: String? = appTypeCode

    private enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }

    /**
     * The status moves to ASYNC_INITIALIZING before the thread starts. A report issued right after
     * construction therefore waits; under NOT_INITIALIZED it would run at once and be dropped by
     * canReport.
     */
    init {
        initStatus.set(InitStatus.ASYNC_INITIALIZING)
        // Resolves to the top-level initialize, which fills gameFields with the package name and
        // app label. It must run before fixedFields is first read, because that lazy snapshot
        // copies gameFields only once.
        initialize(context)
        // A null or empty zone falls back to the last zone saved in encrypted preferences, and to
        // "real" when that entry is absent or cannot be read.
        val zoneType: String = if (userZoneType.isNullOrEmpty()) {
            try {
                PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real") ?: "real"
            } catch (ex: Exception) {
                "real"
            }
        } else {
            userZoneType
        }
        // File reading, decryption and logger creation run on a new thread so the caller is not
        // blocked; the constructor returns while the status is still ASYNC_INITIALIZING.
        thread {
            var launchingStability = stability
            // A stability passed in by the caller is used as it is; the file and preference
            // lookups below run only when it is null.
            if (launchingStability == null) {
                try {
                    // Built explicitly here because the delegate's observer runs only on
                    // assignment, and the initial pair was never assigned.
                    gamebaseStringLoader = StringLoaderFactory.createFromPair(gamebaseStringSourceInfoPair)
                    // Loads the bundled file, decrypts it and parses the JSON into an
                    // InternalReportStability holding one entry per zone. A null at any step
                    // leaves configuration null.
                    val configuration = gamebaseStringLoader.load(context, gamebaseStringSourceInfoPair.second, true)
                            ?.decryptWithDefaultKey()
                            ?.let { JsonUtil.fromJson(it, InternalReportStability::class.java) }

                    // Zone names other than "alpha" and "beta" select the real entry, in line with
                    // the REAL fallback used for ServerZone below.
                    launchingStability = if (configuration != null) {
                        when (zoneType) {
                            "alpha" -> configuration.alpha
                            "beta" -> configuration.beta
                            else -> configuration.real
                        }
                    } else {
                        null
                    }

                    // A configuration saved by an earlier run can replace the bundled one.
                    var launchingStabilityInPreference: LaunchingStability? = null
                    try {
                        val internalReportConfigurationFromPreference = PreferencesUtil.getEncryptedString(
                                "internal_report_configuration", null)
                        if (!internalReportConfigurationFromPreference.isNullOrEmpty()) {
                            val configurationInPreference = JsonUtil.fromJson(
                                    internalReportConfigurationFromPreference, InternalReportStability::class.java)
                            launchingStabilityInPreference = when (zoneType) {
                                "alpha" -> configurationInPreference.alpha
                                "beta" -> configurationInPreference.beta
                                else -> configurationInPreference.real
                            }
                        }
                    } catch (ex: Exception) {
                        Logger.v("GamebaseInternalReport", "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")
                        launchingStabilityInPreference = null
                    }

                    // The saved entry wins on an equal or higher appKeyVersion: with bundled
                    // version 3, a saved version 3 or 4 is used and a saved version 2 keeps the
                    // bundled one. If the bundled file gave nothing, any saved entry is used.
                    if (launchingStabilityInPreference != null &&
                            (launchingStability == null || launchingStabilityInPreference.appKeyVersion >= launchingStability.appKeyVersion)) {
                        launchingStability = launchingStabilityInPreference
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Failed to load defaultstability.txt : ${ex.message}")
                    // Any failure while loading the bundled file ends with no configuration, and
                    // the saved preference entry is not consulted, because its lookup comes after
                    // the load in the same try.
                    launchingStability = null
                }
            }
            // Published before the logger exists. canReport still returns false until the status
            // becomes INITIALIZED.
            this.launchingStability = launchingStability
            var logger: com.cynovio.android.logger.LoggerApi? = null
            var exception: Exception? = null

            val launchingStability2 = this.launchingStability
            if (launchingStability2 != null) {
                try {
                    // The active entry is saved wrapped under its zone name, for example {"beta":
                    // {...}}, so the next launch reads it back through the same zone switch;
                    // entries for other zones are not kept in the stored object.
                    val internalReportConfiguration = JSONObject().put(zoneType, JSONObject(launchingStability2.toJsonString()))
                    try {
                        PreferencesUtil.putEncryptedString("internal_report_configuration", internalReportConfiguration.toString())
                    } catch (ex: Exception) {
                        // The failure is kept so it can be reported after the status becomes
                        // INITIALIZED and reports no longer wait.
                        exception = ex
                        ex.printStackTrace()
                        Logger.w("GamebaseInternalReport", "Exception occurred : ${ex.message}")
                    }
                    // The zone is matched in upper case, for example "beta" becomes "BETA".
                    // Anything unrecognised falls back to ServerZone.REAL.
                    val serviceZone = ServerZone.parse(zoneType.uppercase(), ServerZone.REAL)
                    // The logger is configured only with the app key from the active configuration
                    // and the parsed zone.
                    val loggerConfigurationBuilder = com.cynovio.android.logger.LoggerOptions.LoggerConfigurationBuilder()
                    loggerConfigurationBuilder.setAppKey(launchingStability2.appKey)
                    loggerConfigurationBuilder.setZone(serviceZone)
                    val loggerConfiguration = loggerConfigurationBuilder.build()
                    try {
                        // Only these two exception types are handled here. Anything else thrown
                        // reaches the outer catch, which logs a warning and leaves logger null.
                        logger = com.cynovio.android.logger.LoggerRegistry.getInstance().createLogger(context, loggerConfiguration)
                    } catch (ex: IllegalStateException) {
                        // 이미 만들어진 로거가 있으면 앱키로 가져온다.
                        logger = com.cynovio.android.logger.LoggerRegistry.getInstance().getLogger(launchingStability2.appKey)
                    } catch (ex: PackageManager.NameNotFoundException) {
                        // 로거 없이 진행한다.
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Failed to initialize GamebaseInternalReport logger : ${ex.message}")
                }
            }

            // The status becomes INITIALIZED even when no configuration or logger was found; from
            // here on, reports run without waiting and are dropped by the null logger or by
            // canReport.
            this.logger = logger
            initStatus.set(InitStatus.INITIALIZED)

            // The validation decorator receives this instance only after initialization has
            // finished.
            Validate.setDecorator(InternalReportValidateDecorator(this))

            // Runs after INITIALIZED is set, so reportWithOptionalArgs logs at once instead of
            // polling. It is wrapped so that a failure here cannot escape the thread.
            if (exception != null) {
                try {
                    reportWithOptionalArgs("GamebaseInternalReport.init",
                            "PreferencesUtil.sInstance == null",
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseInternalReport", GamebaseError.LOGGER_UNKNOWN_ERROR, exception)
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Exception occurred : ${ex.message}")
                }
            }
        }
    }

    /**
     * 현재 적용된 LaunchingStability의 appKeyVersion을 반환한다. 없으면 0을 반환한다.
     */
    fun getAppKeyVersion() : Long {
        // Sent as GBInternalReportVersion with every report; a missing configuration gives 0.
        return launchingStability?.appKeyVersion ?: 0
    }

    /**
     * 현재 적용된 LaunchingStability가 특정 유저 대상 플래그를 사용하는지 반환한다.
     */
    fun isUseFlagSpecificUser(): Boolean {
        return launchingStability?.isUseFlagSpecificUser ?: false
    }

    /**
     * Observer 이벤트를 수신한 후 특정 `member`에 대해 로깅한다.
     */
    override fun onObserved(observerData: ObserverData) {
        // Only heartbeat events are examined. Code 6 is logged as an invalid member, code 7 as a
        // banned member, and any other code is ignored.
        if (observerData.type == "heartbeat") {
            when (observerData.code) {
                6 -> {
                    reportObserverInvalidMember(observerData)
                }
                7 -> {
                    reportObserverBannedMember(observerData)
                }
                else -> {
                }
            }
        }
    }

    /**
     * 서버푸쉬 이벤트를 수신한 후 특정 `data`에 대해 로깅한다.
     */
    override fun onServerPush(serverPushData: ServerPushData) {
        // Only transferKickout pushes are logged; every other type is ignored.
        if (serverPushData.type == "transferKickout") {
            reportServerPushKickout(serverPushData)
        }
    }

    /**
     * 엔드포인트 Event > ObserverInvalidMember 원장에 로깅한다.
     */
    private fun reportObserverInvalidMember(data: ObserverData) {
        // Logged at INFO with stability code OBSERVER_INVALID_MEMBER_EVENT, because buildReport
        // appends the category after the body.
        val customFields = createFields("GBObserverData" to data)
        buildReport(LogLevel.INFO, this, customFields, "Event", null, "OBSERVER_INVALID_MEMBER")
    }

    /**
     * 엔드포인트 Event > ObserverBannedMember 원장에 로깅한다.
     */
    private fun reportObserverBannedMember(data: ObserverData) {
        // Logged at INFO as OBSERVER_BANNED_MEMBER_EVENT, with the observer data stored as text by
        // createFields.
        val customFields = createFields("GBObserverData" to data)
        buildReport(LogLevel.INFO, this, customFields, "Event", null, "OBSERVER_BANNED_MEMBER")
    }

    /**
     * 엔드포인트 Event > ServerpushKickout 원장에 로깅한다.
     */
    private fun reportServerPushKickout(data: ServerPushData) {
        // Logged at INFO as SERVERPUSH_TRANSFER_KICKOUT_EVENT.
        val customFields = createFields("GBServerPushData" to data)
        buildReport(LogLevel.INFO, this, customFields, "Event", null, "SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * 엔드포인트 Event > LoggedOut 원장에 로깅한다.
     */
    fun reportLoggedOut(data: GamebaseEventLoggedOutData?) {
        // A null payload still produces a LOGGED_OUT_EVENT entry at WARN, only without the event
        // data field.
        val customFields = HashMap<String, Any>()
        if (data != null) {
            customFields.putAll(createFields("GBEventLoggedOutData" to data))
        }
        buildReport(LogLevel.WARN, this, customFields, "Event", null, "LOGGED_OUT")
    }

    /**
     * 엔드포인트 Auth > Login 원장에 로깅한다.
     */
    fun reportLogin(provider: String?, credential: Map<String, Any>?, exception: GamebaseException?) {
        // A null provider becomes the text "null" in provider_name. The resulting codes are
        // LOGIN_SUCCESS_AUTH or LOGIN_FAILURE_AUTH.
        reportAuthWithProvider(exception, provider.toString(), credential, "GBLoginIDP", this, "Login", "LOGIN")
    }

    /**
     * 엔드포인트 Auth > Login 원장에 로깅한다.
     */
    fun reportLoginWithCredential(credential: Map<String, Any>, exception: GamebaseException?) {
        // Skips the value conversion in reportAuthWithProvider, so the provider name comes only
        // from the credential's provider_name entry; a credential without it is reported with
        // provider "null".
        reportAuthWithMap(exception, credential, "GBLoginIDP", this, "Login", "LOGIN")
    }

    /**
     * 엔드포인트 Auth > Login 원장에 로깅한다.
     */
    fun reportLoginWithForcingMappingTicket(credential: Map<String, Any>?, ticket: ForcingMappingTicket?, exception: GamebaseException?) {
        // Credential entries and the ticket share one map. reportAuthWithMap later lifts
        // GBForcingMappingTicket and GBForcingMappingKey out into their own fields, so they are
        // not repeated inside GBCredential.
        val customFields = HashMap<String, Any>()
        if (credential != null) {
            customFields.putAll(credential)
        }
        if (ticket != null) {
            customFields["GBForcingMappingTicket"] = ticket
            customFields["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }

        // Without a ticket the provider becomes the text "null". The body CHANGE_LOGIN gives codes
        // such as CHANGE_LOGIN_SUCCESS_AUTH, separate from an ordinary login.
        reportAuthWithProvider(exception, ticket?.idPCode.toString(), customFields, "GBLoginIDP", this,
                "Login", "CHANGE_LOGIN")
    }

    /**
     * 엔드포인트 Auth > Logout 원장에 로깅한다.
     */
    fun reportLogout(exception: GamebaseException?, credential: Map<String, Any>?): Map<String, Any> {
        // Calls flagged as internal get their own code, for example INTERNAL_LOGOUT_FAILURE_AUTH
        // instead of LOGOUT_FAILURE_AUTH.
        val stabilityCode = if (this.isInternalCall(credential)) {
            "INTERNAL_LOGOUT"
        } else {
            "LOGOUT"
        }

        val customFields = HashMap<String, Any>()
        if (credential != null) {
            // The whole credential, including any is_internal_call entry, is serialized as JSON
            // text under txtGBCredential.
            customFields.putAll(createFields("GBCredential" to credential))
        }

        // Returns the map built by report, so the caller gets the level, category, code and merged
        // fields even if the entry is later dropped.
        return buildExceptionReport(exception, this, customFields, "Auth", "Logout", stabilityCode)
    }

    /**
     * 내부에서 호출된 요청인지 확인한다.
     */
    private fun isInternalCall(credential: Map<String, Any>?): Boolean {
        if (credential == null) {
            return false
        }

        // Only a Boolean true counts; a string "true" or any other value is treated as an external
        // call.
        return credential.containsKey("is_internal_call") && credential["is_internal_call"] == true
    }

    /**
     * 엔드포인트 Auth > AddMapping 원장에 로깅한다.
     */
    fun reportAddMapping(provider: String?, credential: Map<String, Any>?, exception: GamebaseException?) {
        // Same flow as reportLogin, but the provider goes under GBMappingIDP, giving
        // MAPPING_SUCCESS_AUTH or MAPPING_FAILURE_AUTH.
        reportAuthWithProvider(exception, provider.toString(), credential, "GBMappingIDP", this,
                "AddMapping", "MAPPING")
    }

    /**
     * 엔드포인트 Auth > AddMapping 원장에 로깅한다.
     */
    fun reportAddMappingWithCredential(credential: Map<String, Any>, exception: GamebaseException?) {
        reportAuthWithMap(exception, credential, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    /**
     * 엔드포인트 Auth > AddMapping 원장에 로깅한다.
     */
    fun reportAddMappingForcibly(ticket: ForcingMappingTicket?, exception: GamebaseException?) {
        // The ticket and its key are the only credential content. A null ticket leaves the map
        // empty and the provider as "null".
        val credential = HashMap<String, Any>()
        if (ticket != null) {
            credential["GBForcingMappingTicket"] = ticket
            credential["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }

        reportAuthWithProvider(exception, ticket?.idPCode.toString(), credential, "GBMappingIDP", this,
                "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * 엔드포인트 Auth > AddMapping 원장에 로깅한다.
     */
    fun reportAddMappingForciblyWithKey(forcingMappingKey: String?, provider: String?, additionalPayload: Map<String, Any>?, exception: GamebaseException?) {
        // The key is always set, as the text "null" when forcingMappingKey is null, and it
        // overwrites any entry of the same name from the payload.
        val credential = HashMap<String, Any>()
        if (additionalPayload != null) {
            credential.putAll(additionalPayload)
        }
        credential["GBForcingMappingKey"] = forcingMappingKey.toString()

        reportAuthWithProvider(exception, provider.toString(), credential, "GBMappingIDP", this,
                "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * 엔드포인트 Auth > AddMapping 원장에 로깅한다.
     */
    fun reportAddMappingForciblyWithCredential(forcingMappingKey: String?, credential: Map<String, Any>, exception: GamebaseException?) {
        // The caller's credential is copied so the given key can overwrite any GBForcingMappingKey
        // in it before reportAuthWithMap extracts that key.
        val customFields = HashMap<String, Any>()
        customFields.putAll(credential)
        customFields["GBForcingMappingKey"] = forcingMappingKey.toString()

        reportAuthWithMap(exception, customFields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * 엔드포인트 Auth > Withdraw 원장에 로깅한다.
     */
    fun reportWithdraw(exception: GamebaseException?) {
        // No custom fields are sent; the result alone decides between WITHDRAW_SUCCESS_AUTH and
        // WITHDRAW_FAILURE_AUTH, and it also sets the level.
        buildExceptionReport(exception, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    /**
     * 엔드포인트 Auth > Request Temporary Withdrawal 원장 로깅한다.
     */
    fun reportRequestTemporaryWithdrawal(exception: GamebaseException?) {
        // Request and cancel share the TemporaryWithdrawalInfo sub-category and differ only in the
        // stability body.
        buildExceptionReport(exception, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo",
                "REQUEST_TEMPORARY_WITHDRAWAL")
    }

    /**
     * 엔드포인트 Auth > Cancel Temporary Withdrawal 원장 로깅한다.
     */
    fun reportCancelTemporaryWithdrawal(exception: GamebaseException?) {
        buildExceptionReport(exception, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo",
                "CANCEL_TEMPORARY_WITHDRAWAL")
    }

    /**
     * 엔드포인트 Auth > QueryTransfer 원장에 로깅한다.
     */
    fun reportQueryTransferAccount(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        // A null info is dropped by createFields, which leaves only the shared fields. The entry
        // is logged under sub-category TransferAccount.
        val credential = createFields("GBTransferAccountInfo" to transferAccountInfo)
        reportTransferAccountWithException(exception, this, credential, "QUERY_TRANSFER")
    }

    /**
     * 엔드포인트 Auth > IssueTransfer 원장에 로깅한다.
     */
    fun reportIssueTransferAccount(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        val credential = createFields("GBTransferAccountInfo" to transferAccountInfo)
        reportTransferAccountWithException(exception, this, credential, "ISSUE_TRANSFER")
    }

    /**
     * 엔드포인트 Auth > RenewTransfer 원장에 로깅한다.
     */
    fun reportRenewTransferAccount(renewConfiguration: TransferAccountRenewConfiguration?,
                            transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        // 비밀번호를 뺀 설정을 JSON으로 만든다. 실패하면 빈 JSON을 쓴다.
        fun toJsonWithoutPassword(configuration: TransferAccountRenewConfiguration?): JSONObject {
            // A null configuration throws at the !! and lands in the catch, so it is reported as
            // an empty JSON object rather than left out.
            return try {
                val config = JSONObject(configuration!!.toJsonString())
                // Only this key is stripped before the JSON is logged.
                config.remove("accountPassword")
                config
            } catch (ex: Exception) {
                JSONObject()
            }
        }

        val credential = createFields("GBTransferAccountRenewConfiguration" to toJsonWithoutPassword(renewConfiguration),
                "GBTransferAccountInfo" to transferAccountInfo)
        reportTransferAccountWithException(exception, this, credential, "RENEW_TRANSFER")
    }

    /**
     * 엔드포인트 Auth > TransferAccount 원장에 로깅한다.
     */
    fun reportTransferAccountWithIdPLogin(accountId: String?, authToken: AuthToken?, exception: GamebaseException?) {
        // A null account id is logged as the text "null"; the auth token is added only when
        // present.
        val credential = createFields("GBAccountId" to accountId.toString())
        if (authToken != null) {
            credential.putAll(createFields("GBAuthToken" to authToken))
        }
        reportTransferAccountWithException(exception, this, credential, "TRANSFER_ACCOUNT")
    }


    /**
     * 구매 초기화에 실패한 경우, 이전에 로깅한 설정이나 오류와 다를 때만 로깅한다.
     * 오류가 없으면 저장해 둔 설정과 오류를 지운다.
     *
     * @param iapAppKey       게임베이스에서 사용되는 상품 앱키
     * @param connectionParam 구매 초기화 설정
     * @param error           초기화 오류 로그
     */
    fun reportPurchaseInit(iapAppKey: String?, connectionParam: JSONObject?, error: String?) {
        // A null or empty error means initialization succeeded. Both stored values are cleared, so
        // the next failure is logged even if it matches the previous one.
        if (error == null || error.isEmpty()) {
            if (PreferencesUtil.contains("purchase_init_settings")) {
                PreferencesUtil.remove("purchase_init_settings")
            }
            if (PreferencesUtil.contains("purchase_init_error_log")) {
                PreferencesUtil.remove("purchase_init_error_log")
            }
            return
        }
        val previousConnectionParam = PreferencesUtil.getEncryptedString("purchase_init_settings", null)
        val previousError = PreferencesUtil.getEncryptedString("purchase_init_error_log", null)
        // Both values are compared as text, and a null connectionParam compares as "null". A
        // second failure with the same settings and error text is not logged, while a change in
        // either one is logged and overwrites both stored values.
        if (connectionParam.toString() != previousConnectionParam ||
                error.toString() != previousError) {
            // Stored before logging, so a repeat is suppressed even if the entry itself is later
            // dropped.
            PreferencesUtil.putEncryptedString("purchase_init_settings", connectionParam.toString())
            PreferencesUtil.putEncryptedString("purchase_init_error_log", error.toString())

            val customFields = createFields(
                    "GBTCIapAppKey" to iapAppKey.toString(),
                    "GBErrorLog" to error
            )
            if (connectionParam != null) {
                customFields.putAll(createFields("GBPurchaseInitSettings" to connectionParam))
            }

            // Logged at ERROR as GB_IAP_INIT_FAILED; purchase codes ignore the category.
            logPurchaseReport(LogLevel.ERROR, this, customFields, "INIT_FAILED")
        }
    }

    /**
     * 소비 완료되지 않은 구매 목록의 조회 결과를 처리한다.
     * 오류가 있으면 중복을 걸러 로깅하고, 오류가 없으면 목록이 비어 있지 않을 때만 로깅한다.
     *
     * @param iapAppKey              게임베이스에서 사용되는 상품 앱키
     * @param inAppItem
     * @param purchasableReceiptList
     * @param gbException
     */
    override fun onItemListOfNotConsumed(iapAppKey: String,
                                         inAppItem: PurchaseIdentifiable?,
                                         purchasableReceiptList: List<PurchasableReceipt>?,
                                         gbException: GamebaseException?) {
        // Built before the branch, so the failure report and the non-empty report carry the same
        // fields.
        val customFields = createFields("GBTCIapAppKey" to iapAppKey)
        if (inAppItem != null) {
            customFields.putAll(createFields("GBPurchasableReceipt" to inAppItem))
        }
        if (!purchasableReceiptList.isNullOrEmpty()) {
            customFields.putAll(createFields("GBPurchasableReceipts" to purchasableReceiptList))
        }

        // External library errors are deduplicated by WindowRule under this key. Any other result
        // clears that state, so the next such error is logged again.
        if (gbException.isExternalLibraryError()) {
            executeIfNotDuplicated("onItemListOfNotConsumed", WindowRule()) {
                reportPurchaseWithException(gbException, this, customFields, "ITEM_LIST")
            }
            return
        }

        clearDuplicationState("onItemListOfNotConsumed")
        // Any result other than an external library error, including other failures, is logged
        // only when an item or a non-empty list is present, as GB_IAP_CONSUMABLE_LIST_NOT_EMPTY at
        // INFO; an empty list with no item produces no entry.
        if (inAppItem != null || !purchasableReceiptList.isNullOrEmpty()) {
            logPurchaseReport(LogLevel.INFO, this, customFields, "CONSUMABLE_LIST_NOT_EMPTY")
        }
    }

    /**
     * 상품 구매 결과를 로깅한다.
     *
     * @param iapAppKey          게임베이스에서 사용되는 상품 앱키
     * @param storeCode          구매에 사용하는 스토어 코드
     * @param itemSeq
     * @param productId          구매 대상 상품의 ID
     * @param purchasePayload
     * @param purchasableReceipt 구매된 아이템 정보
     * @param userLevel          구매된 시점의 유저 레벨
     * @param gbException
     */
    override fun onPurchase(iapAppKey: String?,
                            storeCode: String?,
                            itemSeq: Long?,
                            productId: String?,
                            purchasePayload: String?,
                            purchasableReceipt: PurchasableReceipt?,
                            userLevel: Int?,
                            gbException: GamebaseException?) {
        reportPurchase(iapAppKey, itemSeq, productId, purchasePayload, purchasableReceipt,
                userLevel, gbException)
    }

    /**
     * 상품 구매 결과를 로깅한다.
     *
     * @param iapAppKey          게임베이스에서 사용되는 상품 앱키
     * @param itemSeq
     * @param productId          구매 대상 상품의 ID
     * @param purchasePayload
     * @param purchasableReceipt 구매된 아이템 정보
     * @param userLevel          구매된 시점의 유저 레벨
     * @param gbException
     */
    private fun reportPurchase(iapAppKey: String?,
                               itemSeq: Long?,
                               productId: String?,
                               purchasePayload: String?,
                               purchasableReceipt: PurchasableReceipt?,
                               userLevel: Int?,
                               gbException: GamebaseException?) {
        // Each optional value is added only when it is non-null, and the payment sequence comes
        // from the receipt. The code is GB_IAP_PURCHASE_SUCCESS or GB_IAP_PURCHASE_FAILURE, at
        // INFO for success or a user cancel and ERROR otherwise.
        val customFields = createFields("GBTCIapAppKey" to iapAppKey)
        if (itemSeq != null) {
            customFields.putAll(createFields("GBItemSeq" to itemSeq.toString()))
        }
        if (productId != null) {
            customFields.putAll(createFields("GBGamebaseProductId" to productId))
        }
        if (purchasePayload != null) {
            customFields.putAll(createFields("GBPurchasePayload" to purchasePayload))
        }
        if (purchasableReceipt != null) {
            customFields.putAll(createFields("GBPaymentSeq" to purchasableReceipt.paymentSeq))
        }
        if (userLevel != null) {
            customFields.putAll(createFields("GBTAAUserLevel" to userLevel.toString()))
        }

        reportPurchaseWithException(gbException, this, customFields, "PURCHASE")
    }

    /**
     * 전달받은 값이 store code 변경 정보이면 로깅한다.
     */
    override fun <T> onValue(value: T) {
        // Values of any other type are ignored.
        when (value) {
            is GamebaseSystemInfoWrongChangedStoreCode -> {
                reportWrongChangedStoreCode(value.currStoreCode, value.newStoreCode)
            }
        }
    }

    /**
     * 구매 store code가 잘못 변경되었을 때 로깅한다.
     *
     * @param currStoreCode 현재 store code
     * @param newStoreCode  새롭게 변경된 store code
     */
    private fun reportWrongChangedStoreCode(currStoreCode: String?, newStoreCode: String?) {
        // Null codes become the text "null". The entry is logged at ERROR as
        // GB_IAP_WRONG_CHANGED_STORECODE.
        val customFields = createFields(
                "GBCurrentStoreCode" to currStoreCode.toString(),
                "GBNewStoreCode" to newStoreCode.toString())

        logPurchaseReport(LogLevel.ERROR, this, customFields, "WRONG_CHANGED_STORECODE")
    }

    /**
     * 상품 목록 업데이트 요청 시 로깅한다.
     * 실패에 대해서만 로깅된다.
     *
     * @param iapAppKey            게임베이스에서 사용되는 상품 앱키
     * @param purchaseInitSettings
     * @param gbException
     */
    override fun onItemListPurchasable(iapAppKey: String,
                                       purchaseInitSettings: JSONObject?,
                                       gbException: GamebaseException?) {
        // A success only clears the window state. A failure goes through WindowRule
        // deduplication under the same key.
        if (gbException.isSuccess()) {
            clearDuplicationState("reportItemListPurchasableFailed")
            return
        }

        val action = {
            sendItemList(iapAppKey, purchaseInitSettings, gbException)
        }
        executeIfNotDuplicated("reportItemListPurchasableFailed", WindowRule(), action)
    }

    /**
     * Reached only after isSuccess returned false, so the code is always GB_IAP_ITEM_LIST_FAILURE,
     * at INFO for a user cancel and ERROR otherwise.
     */
    private fun sendItemList(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        val customFields = createFields("GBTCIapAppKey" to iapAppKey)
        if (purchaseInitSettings != null) {
            customFields.putAll(createFields("GBPurchaseInitSettings" to purchaseInitSettings))
        }

        reportPurchaseWithException(gbException, this, customFields, "ITEM_LIST")
    }

    /**
     * 인증 토큰을 받으면 마지막 로그인 사용자 ID와 IdP를 로거와 Preference에 저장한다.
     *
     * @param authToken       게임베이스 인증 성공 시 토큰
     * @param providerName
     * @param thirdIdPCode
     */
    override fun onTokenReceived(authToken: AuthToken, providerName: String?, thirdIdPCode: String?) {
        // The stored id and provider are read back by collectEnvironmentFields for every later
        // report. The logger may still be null here, and then only the preference is written.
        val lastLoggedInUserId = authToken.userId
        if (lastLoggedInUserId != null) {
            logger?.putUserField("GBLastLoggedInUserID", lastLoggedInUserId)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", lastLoggedInUserId)
        }

        // The provider comes from Gamebase.getLastLoggedInProvider, not from the providerName
        // argument.
        val lastLoggedInProvider = Gamebase.getLastLoggedInProvider()
        if (lastLoggedInProvider != null) {
            logger?.putUserField("GBLastLoggedInIDP", lastLoggedInProvider)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", lastLoggedInProvider)
        }
    }

    /**
     * 마지막으로 사용한 provider로 로그인한 결과를 로깅한다.
     *
     * @param provider     로그인에 사용한 provider
     * @param thirdIdpCode 외부 IdP 코드
     * @param exception
     */
    fun reportLoginForLastLoggedInProvider(provider: String?, thirdIdpCode: String?, exception: GamebaseException?) {
        // The body LAST_PROVIDER_LOGIN keeps this separate from a normal login; the third-party
        // code is added only when it is non-null.
        val credential = HashMap<String, Any>()
        if (thirdIdpCode != null) {
            credential.putAll(createFields("GBLoginThirdIDPCode" to thirdIdpCode))
        }

        reportAuthWithProvider(exception, provider.toString(), credential, "GBLoginIDP", this,
                "Login", "LAST_PROVIDER_LOGIN")
    }

    /**
     * 엔드포인트 Common > WrongUsage 원장에 로깅한다.
     */
    fun reportWithOptionalArgs(functionName: String?, errorLog: String?,
                               exception: GamebaseException? = null, payload: JSONObject? = null) {
        // The level is ERROR whatever the exception; only the SUCCESS or FAILURE part of
        // WRONG_USAGE_SUCCESS_COMMON or WRONG_USAGE_FAILURE_COMMON follows it. Null names or logs
        // are sent as "null".
        val customFields = createFields("GBFunctionName" to functionName.toString(),
                "GBErrorLog" to errorLog.toString())
        if (payload != null) {
            customFields.putAll(createFields("GBWrongUsagePayload" to payload))
        }

        buildExceptionReportWithLevel(exception, LogLevel.ERROR, this, customFields,
                "Common", null, "WRONG_USAGE")
    }

    /**
     * 엔드포인트 WebView > Open 원장에 로깅한다.
     */
    fun reportWebViewOpen(url: String?, configuration: GamebaseWebViewConfiguration?, exception: GamebaseException?) {
        // Gives OPEN_SUCCESS_WEBVIEW or OPEN_FAILURE_WEBVIEW, with the level taken from
        // getLogLevel.
        val credential = createFields("GBURL" to url.toString())
        if (configuration != null) {
            credential.putAll(createFields("GBWebViewConfiguration" to configuration))
        }

        buildExceptionReport(exception, this, credential, "WebView", null, "OPEN")
    }

    /**
     * 엔드포인트 WebView > OpenedNewBrowserBeforeClose 원장에 로깅한다.
     */
    fun reportOpenedNewBrowserBeforeClose(prevURL: String?, url: String?, configuration: GamebaseWebViewConfiguration?) {
        val credential = createFields("GBPrevURL" to prevURL.toString(), "GBURL" to url.toString())
        if (configuration != null) {
            credential.putAll(createFields("GBWebViewConfiguration" to configuration))
        }

        // No result is involved, so the level is a fixed WARN and the code is
        // OPENED_NEW_BROWSER_BEFORE_CLOSE_WEBVIEW.
        buildReport(LogLevel.WARN, this, credential, "WebView", null, "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    /**
     * Push 등록 결과를 받아 로깅한다.
     */
    override fun onPushRegister(initSettings: GamebaseToastPushInitSettings,
                                pushConfiguration: PushConfiguration,
                                options: GamebaseNotificationOptions?,
                                exception: GamebaseException?) {
        reportPushRegister(initSettings, pushConfiguration, options, exception)
    }

    /**
     * 엔드포인트 Push > Register 원장에 로깅한다.
     */
    private fun reportPushRegister(initSettings: GamebaseToastPushInitSettings,
                                   pushConfiguration: PushConfiguration,
                                   options: GamebaseNotificationOptions?,
                                   exception: GamebaseException?) {
        // App key, push type and configuration are always supplied; the notification options are
        // added only when given.
        val customFields = createFields("GBTCPushAppKey" to initSettings.appKey,
                "GBPushType" to initSettings.pushType,
                "GBPushConfiguration" to pushConfiguration)
        if (options != null) {
            customFields.putAll(createFields("GBNotificationOptions" to options))
        }

        buildExceptionReport(exception, this, customFields, "Push", null, "REGISTER")
    }

    /**
     * 게임 유저 데이터 설정 결과를 받아 로깅한다.
     */
    override fun onUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?) {
        reportSetGameUserData(userLevel, gameUserData, exception)
    }

    /**
     * 엔드포인트 TAA > SetGameUserData 원장에 로깅한다.
     */
    private fun reportSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?) {
        // The TAA reports log at DEBUG whatever the result, so a configured threshold ranked above
        // DEBUG drops them in canReport. A null level is sent as "null".
        val customFields = createFields("GBTAAUserLevel" to userLevel.toString())
        if (gameUserData != null) {
            customFields.putAll(createFields("GBGameUserData" to gameUserData))
        }

        buildExceptionReportWithLevel(exception, LogLevel.DEBUG, this, customFields, "TAA", null, "SET_GAME_USER_DATA")
    }

    /**
     * 레벨업 기록 결과를 받아 로깅한다.
     */
    override fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
        reportTraceLevelUp(userLevel, levelUpData, exception)
    }

    /**
     * 엔드포인트 TAA > TraceLevelUp 원장에 로깅한다.
     */
    private fun reportTraceLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
        val customFields = createFields("GBTAAUserLevel" to userLevel.toString())
        if (levelUpData != null) {
            customFields.putAll(createFields("GBLevelUpData" to levelUpData))
        }

        buildExceptionReportWithLevel(exception, LogLevel.DEBUG, this, customFields, "TAA", null, "TRACE_LEVEL_UP")
    }

    /**
     * 구매 완료 기록 결과를 받아 로깅한다.
     */
    override fun onPurchaseStatus(userLevel: Int?, paymentSeq: String?, exception: GamebaseException?) {
        reportPurchaseComplete(userLevel, paymentSeq, exception)
    }

    /**
     * 엔드포인트 TAA > PurchaseComplete 원장에 로깅한다.
     */
    private fun reportPurchaseComplete(userLevel: Int?, paymentSeq: String?, exception: GamebaseException?) {
        // A null paymentSeq is dropped by createFields, while a null level becomes "null".
        val customFields = createFields("GBTAAUserLevel" to userLevel.toString(), "GBPaymentSeq" to paymentSeq)

        buildExceptionReportWithLevel(exception, LogLevel.DEBUG, this, customFields, "TAA", null, "PURCHASE_COMPLETE")
    }

    /**
     * 유저 레벨이 초기화되면 로깅한다.
     */
    override fun onMismatch(additionalMessage: String) {
        reportResetUserLevel(additionalMessage)
    }

    /**
     * 엔드포인트 TAA > ResetUserLevel 원장에 로깅한다.
     */
    private fun reportResetUserLevel(additionalMessage: String?) {
        val customFields = createFields("GBAdditionalMessage" to additionalMessage.toString())

        // Logged at DEBUG as RESET_USER_LEVEL_TAA.
        buildReport(LogLevel.DEBUG, this, customFields, "TAA", null, "RESET_USER_LEVEL")
    }

    /**
     * 약관 상태 갱신 결과를 받아 로깅한다.
     */
    override fun onTermsResult(termsSeq: Int, termsVersion: String?,
                               updateTermsPayload: JSONObject?,
                               gbException: GamebaseException?) {
        reportTermsUpdate(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    /**
     * 약관 상태를 업데이트 한 결과를 로깅한다.
     *
     * @param termsSeq
     * @param termsVersion 응답 받은 약관 종류
     * @param updatePayload
     * @param gbException
     */
    private fun reportTermsUpdate(termsSeq: Int,
                                  termsVersion: String?,
                                  updatePayload: JSONObject?,
                                  gbException: GamebaseException?) {
        // termsSeq is stored as its decimal text, and a null version or payload is dropped. The
        // code is UPDATE_RETRY_SUCCESS_TERMS or UPDATE_RETRY_FAILURE_TERMS.
        val customFields = createFields("GBTermsSeq" to termsSeq,
                        "GBTermsVersion" to termsVersion,
                "GBUpdateTermsPayload" to updatePayload)

        buildExceptionReport(gbException, this, customFields, "Terms", null, "UPDATE_RETRY")
    }

    /**
     * 반복적으로 초기화에 실패한 경우 로깅한다.
     */
    fun reportInitFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, exception: GamebaseException?) {
        // The exception fields are merged into the extras here because buildReport passes no
        // exception down. The code is FAILED_MULTIPLE_TIMES_INIT at WARN.
        val customFields = createFields("GBConfiguration" to gbConfiguration) + gbExceptionFields(exception)
        buildReport(LogLevel.WARN, this, customFields, "Init", null, "FAILED_MULTIPLE_TIMES")
    }

    /**
     * 게임베이스 초기화 결과를 처리한다.
     */
    override fun <T> onResult(value: T) {
        // Only GamebaseCoreDataInitializeResult is handled; other values are ignored.
        when (value) {
            is GamebaseCoreDataInitializeResult -> {
                onGamebaseCoreDataInitialize(value)
            }
        }
    }

    /**
     * 게임베이스 초기화 결과를 처리한다.
     */
    private fun onGamebaseCoreDataInitialize(result: GamebaseCoreDataInitializeResult) {
        // Must run first, because it also clears the stored flag on success or on an unrelated
        // failure. When it returns true, the repeated failure is not reported at all.
        if (result.gbException.isMaybeTerminatedServiceFailure()) {
            return
        }
        // A success resets the count-based duplication state and is not logged.
        if (result.gbException.isSuccess()) {
            clearDuplicationState("reportInitFailedMultipleTimes")
            return
        }

        val action = {
            reportInitFailedMultipleTimes(result.configuration, result.gbException)
        }
        // CountRule decides, under this key, whether this failure is sent; the key is cleared on
        // success above.
        executeIfNotDuplicated("reportInitFailedMultipleTimes", CountRule(), action)
    }

    /**
     * 종료된 서비스일 수 있는 초기화 실패가 연속으로 일어났는지 확인한다.
     * 처음 일어난 경우 플래그만 저장하고 false를 반환하며, 해당하지 않는 결과면 플래그를 지운다.
     */
    private fun GamebaseException?.isMaybeTerminatedServiceFailure(): Boolean {
        // Every branch that does not match removes the flag, so only back-to-back qualifying
        // failures are recognised.
        if (this.isSuccess()) {
            removeMaybeTerminatedServiceFlag()
            return false
        }
        // Reaching this line means isSuccess returned false, and the receiver is asserted
        // non-null.
        val exception = this!!
        if (exception.code != GamebaseError.INVALID_PARAMETER) {
            removeMaybeTerminatedServiceFlag()
            return false
        }
        val cause = exception.cause
        // A cause that is not a GamebaseException disqualifies the failure. A missing cause gives
        // a null code below and disqualifies it too.
        if (cause != null && cause !is GamebaseException) {
            removeMaybeTerminatedServiceFlag()
            return false
        }
        val causeCode = (exception.cause as GamebaseException?)?.code
        // Only these two cause codes qualify.
        if (causeCode != -4010001 && causeCode != -4010202) {
            removeMaybeTerminatedServiceFlag()
            return false
        }
        // On the first qualifying failure the flag is absent, so it is set, false is returned and
        // the failure goes on to CountRule. The next consecutive one finds the flag and returns
        // true. For example, the sequence failure, failure, success gives passed on, skipped, flag
        // cleared.
        val alreadyFailed = PreferencesUtil.getEncryptedBoolean("init_failed_maybe_terminated_service", false)
        if (!alreadyFailed) {
            PreferencesUtil.putEncryptedBoolean("init_failed_maybe_terminated_service", true)
        }
        return alreadyFailed
    }

    private fun removeMaybeTerminatedServiceFlag() {
        PreferencesUtil.remove("init_failed_maybe_terminated_service")
    }

    /**
     * 런칭 정보가 갱신되면 appTypeCode를 갱신한다.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        appTypeCode = launchingInfo.appTypeCode
    }

    /**
     * 초기화가 끝날 때까지 최대 2초간 기다린 뒤, 초기화가 완료되었으면 `func`를 수행한다.
     *
     * @param func 초기화 완료 후 수행할 동작
     */
    fun post(func: (GamebaseInternalReport) -> Unit) {
        // Runs on AppScope, so the caller is never blocked.
        AppScope.launch("GamebaseInternalReport.post") {
            val delayMS: Long = 150
            var totalDelay: Long = 0
            val timeOutMS: Long = 2000
            // Polls every 150 ms while the status is ASYNC_INITIALIZING, until totalDelay reaches
            // 2000: 13 waits reach 1950 and one more gives 2100, so there are at most 14 waits.
            while (initStatus.get().isWaiting(totalDelay, timeOutMS)) {
                delay(delayMS)
                totalDelay += delayMS
            }

            // func runs only if initialization has finished by then; otherwise it is dropped
            // without retry.
            if (initStatus.get().isStatusInitialized()) {
                func.invoke(this@GamebaseInternalReport)
            }
        }
    }

    /**
     * 게임베이스 리포팅 시스템에 게임베이스 이벤트를 전송한다.<br></br>
     * 초기화 중이면 초기화가 끝나거나 대기 시간이 다할 때까지 기다린 뒤 전송한다.
     *
     * @param logLevel        레포트의 로그 레벨
     * @param category        게임베이스 이벤트의 카테고리(e.g. `IAP` or `TAA` or `Auth`)를 분류
     * @param stabilityCode   게임베이스 이벤트의 레포트를 판별하기 위한 식별자
     * @param customFields    레포트에 전달할 커스텀 필드 정보
     */
    fun report(
            logLevel: LogLevel,
            category: String,
            stabilityCode: String,
            customFields: Map<String, Any>
    ): Map<String, Any> {
        // Wrapped so the same step can run at once or after the wait below. The status and
        // configuration are read when it runs, not when report is called.
        val log: Runnable = Runnable {
            val logger = this.logger
            if (logger != null) {
                if (canReport(initStatus.get(), launchingStability, logLevel)) {
                    // Each level maps to the logger method of the same name.
                    when (logLevel) {
                        LogLevel.DEBUG -> logger.debug(category, stabilityCode, customFields)
                        LogLevel.INFO -> logger.info(category, stabilityCode, customFields)
                        LogLevel.WARN -> logger.warn(category, stabilityCode, customFields)
                        LogLevel.ERROR -> logger.error(category, stabilityCode, customFields)
                        LogLevel.FATAL -> logger.fatal(category, stabilityCode, customFields)
                    }
                }
            }
        }

        val delayMS: Long = 200
        val timeOutMS: Long = 5000
        // Waits only while the status is ASYNC_INITIALIZING and the shared initWaitTime is below
        // 5000 ms, polling every 200 ms, which is 25 polls from zero. After a timeout log still
        // runs, but canReport returns false because the status is not INITIALIZED, so the entry is
        // dropped.
        if (initStatus.get().isWaitingBeforeTimeout(initWaitTime, timeOutMS)) {
            AppScope.launch("GamebaseInternalReport.report") {
                while (initStatus.get().isWaitingBeforeTimeout(initWaitTime, timeOutMS)) {
                    delay(delayMS)
                    initWaitTime += delayMS
                }
                log.run()
            }
        } else {
            log.run()
        }

        // Returned at once, before any delayed logging, whether or not the entry is eventually
        // sent.
        return mapOf(
                "logLevel" to logLevel,
                "category" to category,
                "stabilityCode" to stabilityCode,
                "customFields" to customFields
        )
    }

    /**
     * 초기화가 끝났고, 레포트가 켜져 있으며, 설정된 로그 레벨 이상일 때만 true를 반환한다.
     */
    private fun canReport(status: InitStatus, launchingStability: LaunchingStability?, logLevel: LogLevel): Boolean {
        if (status != InitStatus.INITIALIZED) {
            return false
        }
        if (launchingStability == null) {
            return false
        }
        // Either the general flag or the specific-user flag turns reporting on.
        if (!launchingStability.isUseFlag && !launchingStability.isUseFlagSpecificUser) {
            return false
        }
        // An entry passes only when its priority is at least that of the level named in the
        // configuration, so entries ranked below the configured level are dropped.
        return logLevel.priority >= LogLevel.fromName(launchingStability.logLevel).priority
    }

    /**
     * Used by post: true while initialization is running and less than timeOutMS has passed; any
     * other status ends the wait at once.
     */
    private fun InitStatus.isWaiting(totalDelay: Long, timeOutMS: Long): Boolean {
        if (this == InitStatus.ASYNC_INITIALIZING) {
            return totalDelay < timeOutMS
        } else {
            return false
        }
    }

    /**
     * Used by report with the shared initWaitTime; it makes the same test as isWaiting.
     */
    private fun InitStatus.isWaitingBeforeTimeout(totalDelay: Long, timeOutMS: Long): Boolean {
        if (this == InitStatus.ASYNC_INITIALIZING) {
            return totalDelay < timeOutMS
        } else {
            return false
        }
    }

    private fun InitStatus.isStatusInitialized(): Boolean {
        return this == InitStatus.INITIALIZED
    }
}

/**
 * Filled by initialize during construction with the package name and app label, and copied once by
 * fixedFields.
 */
private val gameFields: HashMap<String, String> = HashMap()

// Device fields are read once; game fields registered before the first read are merged in.
private val fixedFields: HashMap<String, String> by lazy {
    // Read only on first use; the OS code is upper-cased.
    val fixed = createFields(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.uppercase(),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
    )
    // Game entries are copied over the device entries. Changes to gameFields after the first read
    // do not reach reports.
    for ((key, value) in gameFields) {
        fixed[key] = value
    }
    fixed
}

/**
 * Returns no fields for a success. Otherwise it returns the exception text, code and domain, plus
 * cause details and Y flags for a user cancel or an external library error.
 */
private val gbExceptionFields: (GamebaseException?) -> Map<String, Any> = { gbException ->
    if (gbException.isSuccess()) {
        HashMap<String, String>()
    } else {
        val fields = createFields(
            "GBException" to gbException!!,
            "GBErrorCode" to gbException.code,
            "GBErrorDomain" to gbException.domain
        )
        // The cause's message is always recorded, as "null" if it has none, and a cause that is
        // not a GamebaseException gets the detail code "-1".
        gbException.cause?.let {
            fields.putAll(createFields("GBDetailErrorMessage" to it.message.toString()))
            if (it is GamebaseException) {
                fields.putAll(createFields("GBDetailErrorCode" to it.code.toString()))
            } else {
                fields.putAll(createFields("GBDetailErrorCode" to "-1"))
            }
        }
        if (gbException.isUserCanceled()) {
            fields.putAll(createFields("GBIsUserCanceled" to "Y"))
        }
        if (gbException.isExternalLibraryError()) {
            fields.putAll(createFields("GBIsExternalLibraryError" to "Y"))
        }
        fields
    }
}

/**
 * Supplies the SUCCESS or FAILURE middle part of the result-based stability codes.
 */
private val getStabilityCodeSuffixWithException: (GamebaseException?) -> String = { gbException ->
    if (gbException.isSuccess()) "SUCCESS" else "FAILURE"
}

/**
 * Curried so the body is fixed first and the category second: body "LOGIN_SUCCESS" with category
 * "Auth" gives "LOGIN_SUCCESS_AUTH".
 */
private val getStandardStabilityCodeFunc: (String) -> (String) -> String = { stabilityCodeBody: String -> { subCat1: String -> (stabilityCodeBody + "_" + subCat1).uppercase() } }

/**
 * Inserts the result suffix between body and category: body LOGOUT with a failed exception and
 * category Auth gives LOGOUT_FAILURE_AUTH.
 */
private val getStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String = { gbException ->
    { stabilityBody: String ->
        getStandardStabilityCodeFunc(stabilityBody + "_" + getStabilityCodeSuffixWithException(gbException))
    }
}

/**
 * The category argument is ignored and GB_IAP_ is prepended, so body ITEM_LIST_FAILURE gives
 * GB_IAP_ITEM_LIST_FAILURE.
 */
private val getPurchaseStabilityCodeFunc: (String) -> (String) -> String = { stabilityCodeBody: String -> { _: String -> ("GB_IAP_$stabilityCodeBody").uppercase() } }

/**
 * Adds the result suffix to purchase codes, so body PURCHASE with a success gives
 * GB_IAP_PURCHASE_SUCCESS.
 */
private val getPurchaseStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String = { gbException ->
    { stabilityBody: String ->
        getPurchaseStabilityCodeFunc(stabilityBody + "_" + getStabilityCodeSuffixWithException(gbException))
    }
}

/**
 * A user cancel is logged at INFO like a success; any other non-success result is logged at ERROR.
 */
private val getLogLevel: (GamebaseException?) -> LogLevel = { gbException ->
    when {
        gbException.isSuccess() -> LogLevel.INFO
        gbException.isUserCanceled() -> LogLevel.INFO
        else -> LogLevel.ERROR
    }
}

/**
 * Called from the constructor. The package name is recorded whenever present, the label only when
 * the resource lookup succeeds.
 */
private fun initialize(context: Context) {
    context.applicationInfo.packageName?.let { gameFields["GBGameID"] = it }

    try {
        val labelRes = context.applicationInfo.labelRes
        // An app whose label is given as plain text has labelRes 0, for which getString throws, so
        // GBGameName is left out.
        val label = context.resources.getString(labelRes)
        gameFields["GBGameName"] = label
    } catch (e: Exception) {
        /* ignore */
    }
}

/**
 * Sends no exception fields; the code is the body then the category, upper-cased.
 */
private fun buildReport(level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String): Map<String, Any> {
    return buildReportWithFixedField(null, level, getStandardStabilityCodeFunc, report, fields, category, subCategory1, stabilityBody)
}

/**
 * Both the level and the code follow the result.
 */
private fun buildExceptionReport(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String): Map<String, Any> {
    return buildReportWithFixedField(gbException, getLogLevel(gbException), getStabilityCodeFuncWithException(gbException), report, fields, category, subCategory1, stabilityBody)
}

/**
 * The caller fixes the level, but the code still carries the SUCCESS or FAILURE suffix; the built
 * map is discarded.
 */
private fun buildExceptionReportWithLevel(gbException: GamebaseException?, level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String) {
    buildReportWithFixedField(gbException, level, getStabilityCodeFuncWithException(gbException), report, fields, category, subCategory1, stabilityBody)
}

/**
 * Purchase reports always use category Purchase and the GB_IAP_ code form.
 */
private fun reportPurchaseWithException(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any>, stabilityBody: String) {
    buildReportWithFixedField(gbException, getLogLevel(gbException), getPurchaseStabilityCodeFuncWithException(gbException), report, fields, "Purchase", null, stabilityBody)
}

private fun logPurchaseReport(level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any>, stabilityBody: String) {
    buildReportWithFixedField(null, level, getPurchaseStabilityCodeFunc, report, fields, "Purchase", null, stabilityBody)
}

/**
 * provider_name is inserted first, so a credential entry with the same key replaces it.
 */
private fun reportAuthWithProvider(gbException: GamebaseException?, providerName: String?, credential: Map<String, Any?>?, providerFieldKey: String, report: GamebaseInternalReport, subCategory1: String?, stabilityBody: String) {
    val fields = HashMap<String, Any>()
    fields.putAll(createFields("provider_name" to providerName))
    if (credential != null) {
        // Value objects, JSON objects, exceptions and maps are kept as objects. Everything else,
        // including null, becomes text such as "null".
        fields.putAll(credential.mapValues { (_, value) -> if (isReportableValue(value)) value!! else value.toString() })
    }
    reportAuthWithMap(gbException, fields, providerFieldKey, report, subCategory1, stabilityBody)
}

private fun reportAuthWithMap(gbException: GamebaseException?, credential: Map<String, Any>?, providerFieldKey: String, report: GamebaseInternalReport, subCategory1: String?, stabilityBody: String) {
    // Reads back the provider_name entry written by reportAuthWithProvider. A missing key gives
    // the text "null", and a null credential gives an empty name.
    val providerName = if (credential == null) "" else credential["provider_name"].toString()
    val fields = HashMap<String, Any>()
    fields.putAll(createFields(providerFieldKey to providerName))

    if (credential != null) {
        // Forcing mapping values are reported on their own and kept out of the credential text.
        val transformedCredential = credential.toMutableMap()
        if (transformedCredential.containsKey("GBForcingMappingKey")) {
            fields.putAll(createFields("GBForcingMappingKey" to transformedCredential["GBForcingMappingKey"]))
            transformedCredential.remove("GBForcingMappingKey")
        }
        if (transformedCredential.containsKey("GBForcingMappingTicket")) {
            fields.putAll(createFields("GBForcingMappingTicket" to transformedCredential["GBForcingMappingTicket"]))
            transformedCredential.remove("GBForcingMappingTicket")
        }
        // The remaining credential, including provider_name, is serialized as JSON text under
        // txtGBCredential.
        fields.putAll(createFields("GBCredential" to transformedCredential))
    }

    // Non-null whenever a credential exists, so GBLoginThirdIDPCode is then always added, holding
    // "null" when the credential has no thirdIdPCode entry.
    val thirdIdPCode = credential?.let { it["thirdIdPCode"].toString() }
    if (thirdIdPCode != null) {
        fields.putAll(createFields("GBLoginThirdIDPCode" to thirdIdPCode))
    }

    buildExceptionReport(gbException, report, fields, "Auth", subCategory1, stabilityBody)
}

private fun reportTransferAccountWithException(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any>, stabilityBody: String) {
    // All transfer-account reports share sub-category TransferAccount, for example
    // QUERY_TRANSFER_FAILURE_AUTH.
    buildExceptionReport(gbException, report, fields, "Auth", "TransferAccount", stabilityBody)
}

fun sendInternalReport(methodName: String?, message: String?, error: GamebaseException? = null, additionalInfoJson: JSONObject? = null) {
    // Does nothing when the core holds no internalReport instance, so calls made before it exists
    // are not logged.
    GamebaseCore.getInstance().internalReport?.reportWithOptionalArgs(methodName, message, error, additionalInfoJson)
}

internal fun reportVersionMismatched(funcName: String, errorLog: String) {
    // The dedupe key includes funcName, so DailyBackoffRule throttles each function's mismatch
    // separately.
    executeIfNotDuplicated("reportVersionMismatched.$funcName", DailyBackoffRule()) {
        sendInternalReport(funcName, errorLog)
    }
}

/**
 * Reports a purchase step that failed (init, the promotion broadcast, a product id lookup) as an
 * internal error of the purchase module.
 */
internal fun purchaseStabilityCodeFuncWithException(funcName: String, message: String?, exception: GamebaseException?) =
    sendInternalReport(funcName, message, exception)

private fun isReportableValue(value: Any?): Boolean {
    // JSONArray and plain collections are not in this list, so reportAuthWithProvider turns them
    // into text before createFields sees them.
    return value != null && (value is ValueObject || value is JSONObject || value is GamebaseException || value is Map<*, *>)
}

// Pairs with null values are dropped; structured values are stored as text under a "txt"-prefixed key.
private fun createFields(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    val fields = HashMap<String, String>()
    fields.putAll(pairs.filter { it.second != null }.associate {
        val key = it.first
        // "GBTermsSeq" to 3 gives GBTermsSeq = "3", while a JSONObject under "GBPayload" becomes
        // txtGBPayload holding its JSON text. When two pairs produce the same key, associate keeps
        // the later one.
        when (val value = it.second) {
            is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> "txt$key" to value.toString()
            is Map<*, *> -> "txt$key" to JsonUtil.toJSONString(value)
            else -> key to value.toString()
        }
    })
    return fields
}

private fun buildReportWithFixedField(gbException: GamebaseException?, level: LogLevel, stabilityCodePattern: (String) -> (String) -> String, report: GamebaseInternalReport, extras: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String): Map<String, Any> {
    // Every pattern is applied with the body first and the category second; the purchase patterns
    // ignore the category.
    val stabilityCode = stabilityCodePattern(stabilityBody)(category)

    val subCategory1Field: HashMap<String, String> = subCategory1?.let {
        createFields("GBSubCategory1" to it)
    } ?: HashMap()

    // Sends version 0 when no configuration is active.
    val internalReportVersionField: HashMap<String, String> = createFields("GBInternalReportVersion" to report.getAppKeyVersion())

    val projectTypeCodeField: HashMap<String, String> = report.appTypeCode?.let {
        createFields("GBProjectTypeCode" to it)
    } ?: HashMap()

    // Maps are merged left to right, and later ones win on key clashes: fixed device fields,
    // environment fields, caller extras, sub-category, exception fields, version, project type.
    // Caller extras can therefore replace environment values, and exception fields replace extras
    // of the same name.
    return report.report(level, category, stabilityCode, fixedFields + collectEnvironmentFields(stabilityCode) + extras + subCategory1Field + gbExceptionFields(gbException) + internalReportVersionField + projectTypeCodeField)
}

/**
 * Read on every report, so the values follow the latest login and zone. A preference that cannot
 * be read falls back to null and is sent as "null".
 */
private fun collectEnvironmentFields(stabilityCode: String): Map<String, Any> {
    val lastLoggedInUserId: String? = try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)
    } catch (e: Exception) {
        null
    }
    val lastLoggedInIdp: String? = try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_idp", null)
    } catch (e: Exception) {
        null
    }
    val defZoneType = "real"
    // Before core initialization the zone comes from the last saved zone type, with "real" as the
    // default.
    val zoneType: String = if (GamebaseCore.getInstance().isInitialized) {
        GamebaseSystemInfo.getInstance().zoneType
    } else {
        try {
            PreferencesUtil.getEncryptedString("init_last_user_zone_type", defZoneType) ?: defZoneType
        } catch (e: Exception) {
            defZoneType
        }
    }

    // GBLaunchingZone and GBNetworkType are upper-cased. Values passed through toString appear as
    // "null" when null, while the others are dropped by createFields.
    return createFields(
        "GBStabilityCode" to stabilityCode,
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId.toString(),
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        "GBLaunchingZone" to zoneType.uppercase(),
        "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
        "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
        "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
        "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
        "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
        "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
        "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().uppercase(),
        "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
        "GBLastLoggedInUserID" to lastLoggedInUserId.toString(),
        "GBLastLoggedInIDP" to lastLoggedInIdp.toString()
    )
}
