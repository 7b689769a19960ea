package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.cynovio.android.util.MainThread.runOnMainThread as launchCallback
import org.json.JSONObject

/**
 * Builds the CS URL with its query parameters and delivers it to [callback].
 *
 * @param csType type of CS
 * @param configuration [ContactConfiguration] options to pass as type of query parameter for CS URL
 * @param additionalParams extra parameters for CS URL
 * @param csUrl target URL for CS
 * @param callback [GamebaseDataCallback] listener for the result of requesting CS URL
 *
 */
internal fun requestContactUrlInternalWork(
    csType: String,
    configuration: ContactConfiguration,
    additionalParams: Map<String, String>,
    csUrl: String,
    callback: GamebaseDataCallback<String>
) {
    val gamebaseSystemInfo = GamebaseSystemInfo.getInstance()
    val params = createContactParams(csType, gamebaseSystemInfo, configuration)
    // Keys in additionalParams replace any base parameter with the same key. These values are not
    // encoded here.
    params.putAll(additionalParams)

    // Entries with a null or empty key are dropped, and a null or empty value becomes "". Both key
    // and value are encoded.
    val listAdditionalParams = configuration.getAdditionalParameters().filterKeys { !it.isNullOrEmpty() }.map {
        Pair(it.key.encodeValue(), (if (it.value.isNullOrEmpty()) "" else it.value).encodeValue())
    }

    // Configuration parameters are added after additionalParams, so they win on a shared key.
    params += listAdditionalParams

    // userName is set last and overrides any "userName" from either parameter source.
    configuration.userName?.let {
        params["userName"] = it.encodeValue()
    }

    val encodedCSUrl = csUrl.appendQuery(buildQueryString(params))

    Logger.d("GamebaseContact", "CS URL : $encodedCSUrl")

    // An over-long URL only triggers an internal report. It is still delivered to the callback.
    if (encodedCSUrl.length > 7446) {
        sendInternalReport(
            "GamebaseContact.requestContactURLInternal",
            "Request URL is too long.",
            null,
            JSONObject().put("URL", encodedCSUrl).put("length", encodedCSUrl.length)
        )
    }

    launchCallback {
        GamebaseContactRequestContactURLInternalClosure1x5(callback, encodedCSUrl)()
    }
}
