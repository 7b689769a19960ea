package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.isAuthError
import com.pridalio.android.gamebase.base.isRetryableError
import com.pridalio.android.gamebase.base.isSuccess
import com.pridalio.android.gamebase.internalreport.executeIfNotDuplicated
import com.pridalio.android.gamebase.internalreport.rule.DailyBackoffRule
import org.json.JSONArray
import org.json.JSONObject

private val gameFields: HashMap<String, String> = HashMap()

// Device fields are read once; game fields registered before the first read are merged in.
private val fixedFields: HashMap<String, String> by lazy {
    val fixed = createFields(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.uppercase(),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
    )
    for ((key, value) in gameFields) {
        fixed[key] = value
    }
    fixed
}

private val getGBExceptionFields: (GamebaseException?) -> Map<String, Any> = { gbException ->
    if (gbException.isSuccess) {
        HashMap<String, String>()
    } else {
        val fields = createFields(
            "GBException" to gbException!!,
            "GBErrorCode" to gbException.code,
            "GBErrorDomain" to gbException.domain
        )
        gbException.cause?.let {
            fields.putAll(createFields("GBDetailErrorMessage" to it.message.toString()))
            if (it is GamebaseException) {
                fields.putAll(createFields("GBDetailErrorCode" to it.code.toString()))
            } else {
                fields.putAll(createFields("GBDetailErrorCode" to "-1"))
            }
        }
        if (gbException.isRetryableError) {
            fields.putAll(createFields("GBIsUserCanceled" to "Y"))
        }
        if (gbException.isAuthError) {
            fields.putAll(createFields("GBIsExternalLibraryError" to "Y"))
        }
        fields
    }
}

private val getStabilityCodeSuffixWithException: (GamebaseException?) -> String = { gbException ->
    if (gbException.isSuccess) "SUCCESS" else "FAILURE"
}

private val getStandardStabilityCodeFunc: (String) -> (String) -> String = { stabilityCodeBody: String -> { subCat1: String -> (stabilityCodeBody + "_" + subCat1).uppercase() } }

private val getStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String = { gbException ->
    { stabilityBody: String ->
        getStandardStabilityCodeFunc(stabilityBody + "_" + getStabilityCodeSuffixWithException(gbException))
    }
}

private val getPurchaseStabilityCodeFunc: (String) -> (String) -> String = { stabilityCodeBody: String -> { _: String -> ("GB_IAP_$stabilityCodeBody").uppercase() } }

private val getPurchaseStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String = { gbException ->
    { stabilityBody: String ->
        getPurchaseStabilityCodeFunc(stabilityBody + "_" + getStabilityCodeSuffixWithException(gbException))
    }
}

private val getLogLevel: (GamebaseException?) -> LogLevel = { gbException ->
    when {
        gbException.isSuccess -> LogLevel.INFO
        gbException.isRetryableError -> LogLevel.INFO
        else -> LogLevel.ERROR
    }
}

private fun initialize(context: Context) {
    context.applicationInfo.packageName?.let { gameFields["GBGameID"] = it }

    try {
        val labelRes = context.applicationInfo.labelRes
        val label = context.resources.getString(labelRes)
        gameFields["GBGameName"] = label
    } catch (e: Exception) {
        /* ignore */
    }
}

private fun notify(level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String): Map<String, Any> {
    return buildReportWithFixedField(null, level, getStandardStabilityCodeFunc, report, fields, category, subCategory1, stabilityBody)
}

private fun notifyForException(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String): Map<String, Any> {
    return buildReportWithFixedField(gbException, getLogLevel(gbException), getStabilityCodeFuncWithException(gbException), report, fields, category, subCategory1, stabilityBody)
}

private fun notifyForExceptionWithLevel(gbException: GamebaseException?, level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String) {
    buildReportWithFixedField(gbException, level, getStabilityCodeFuncWithException(gbException), report, fields, category, subCategory1, stabilityBody)
}

private fun notifyForPurchaseException(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any>, stabilityBody: String) {
    buildReportWithFixedField(gbException, getLogLevel(gbException), getPurchaseStabilityCodeFuncWithException(gbException), report, fields, "Purchase", null, stabilityBody)
}

private fun notifyForPurchase(level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any>, stabilityBody: String) {
    buildReportWithFixedField(null, level, getPurchaseStabilityCodeFunc, report, fields, "Purchase", null, stabilityBody)
}

private fun notifyForAuthWithProvider(gbException: GamebaseException?, providerName: String?, credential: Map<String, Any?>?, providerFieldKey: String, report: GamebaseInternalReport, subCategory1: String?, stabilityBody: String) {
    val fields = HashMap<String, Any>()
    fields.putAll(createFields("provider_name" to providerName))
    if (credential != null) {
        fields.putAll(credential.mapValues { (_, value) -> if (isReportableValue(value)) value!! else value.toString() })
    }
    notifyForAuth(gbException, fields, providerFieldKey, report, subCategory1, stabilityBody)
}

private fun notifyForAuth(gbException: GamebaseException?, credential: Map<String, Any>?, providerFieldKey: String, report: GamebaseInternalReport, subCategory1: String?, stabilityBody: String) {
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
        fields.putAll(createFields("GBCredential" to transformedCredential))
    }

    val thirdIdPCode = credential?.let { it["thirdIdPCode"].toString() }
    if (thirdIdPCode != null) {
        fields.putAll(createFields("GBLoginThirdIDPCode" to thirdIdPCode))
    }

    notifyForException(gbException, report, fields, "Auth", subCategory1, stabilityBody)
}

private fun notifyForTransferAccount(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any>, stabilityBody: String) {
    notifyForException(gbException, report, fields, "Auth", "TransferAccount", stabilityBody)
}

internal fun reportInternalError(funcName: String?, errorLog: String?, gbException: GamebaseException? = null, extraData: JSONObject? = null): Unit? {
    return GamebaseCore.getInstance().internalReport?.reportError(funcName, errorLog, gbException, extraData)
}

internal fun reportVersionMismatched(funcName: String, errorLog: String) {
    executeIfNotDuplicated("reportVersionMismatched.$funcName", DailyBackoffRule()) {
        reportInternalError(funcName, errorLog)
    }
}

private fun isReportableValue(value: Any?): Boolean {
    return value != null && (value is ValueObject || value is JSONObject || value is GamebaseException || value is Map<*, *>)
}

// Pairs with null values are dropped; structured values are stored as text under a "txt"-prefixed key.
private fun createFields(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    val fields = HashMap<String, String>()
    fields.putAll(pairs.filter { it.second != null }.associate {
        val key = it.first
        when (val value = it.second) {
            is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> "txt$key" to value.toString()
            is Map<*, *> -> "txt$key" to JsonUtil.toJSONString(value)
            else -> key to value.toString()
        }
    })
    return fields
}

private fun buildReportWithFixedField(gbException: GamebaseException?, level: LogLevel, stabilityCodePattern: (String) -> (String) -> String, report: GamebaseInternalReport, extras: Map<String, Any>, category: String, subCategory1: String?, stabilityBody: String): Map<String, Any> {
    val stabilityCode = stabilityCodePattern(stabilityBody)(category)

    val subCategory1Field: HashMap<String, String> = subCategory1?.let {
        createFields("GBSubCategory1" to it)
    } ?: HashMap()

    val internalReportVersionField: HashMap<String, String> = createFields("GBInternalReportVersion" to report.internalReportVersion)

    val projectTypeCodeField: HashMap<String, String> = report.projectTypeCode?.let {
        createFields("GBProjectTypeCode" to it)
    } ?: HashMap()

    return report.sendReport(level, category, stabilityCode, fixedFields + collectEnvironmentFields(stabilityCode) + extras + subCategory1Field + getGBExceptionFields(gbException) + internalReportVersionField + projectTypeCodeField)
}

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
    val zoneType: String = if (GamebaseCore.getInstance().isInitialized) {
        GamebaseSystemInfo.getInstance().zoneType
    } else {
        try {
            PreferencesUtil.getEncryptedString("init_last_user_zone_type", defZoneType) ?: defZoneType
        } catch (e: Exception) {
            defZoneType
        }
    }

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
