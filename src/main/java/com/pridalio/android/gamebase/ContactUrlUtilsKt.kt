/*
 * Builds and checks the query parameters for a contact URL. createContactParams turns device and
 * app info into URL-encoded values only when the launching data names the GAMEBASE type.
 * buildQueryString joins a map into "&key=value" pairs, and appendQuery attaches them to a URL
 * with "?" or "&" depending on whether the URL already has a query. isContactRequestValid accepts
 * only the GAMEBASE and TOAST types with non-empty language and country codes, and logs and
 * reports any type it cannot use.
 */
package com.pridalio.android.gamebase

import androidx.annotation.VisibleForTesting
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

@VisibleForTesting
const val UTF8_CHARSET = "utf-8"

@VisibleForTesting
@Throws(UnsupportedEncodingException::class)
fun String.encodeValue(): String {
    // If decoding changes the string, it is treated as already encoded and returned as is, which
    // avoids double encoding. For example, "a b" decodes to itself and becomes "a+b", while
    // "a%20b" decodes to "a b" and is returned unchanged.
    return if (this == URLDecoder.decode(this, UTF8_CHARSET)) {
        URLEncoder.encode(this, UTF8_CHARSET)
    } else {
        this
    }
}

@VisibleForTesting
fun String.appendQuery(params: String?): String {
    var encodedParams = ""
    if (params.isNullOrEmpty()) {
        encodedParams = ""
    } else if (params.startsWith("&")) {
        encodedParams = params.substring(1)
    } else {
        encodedParams = params
    }

    // If the URL cannot be parsed as a URI, a plain check for "?" decides instead.
    var noQueryParam = try {
        val uri = URI(this)
        uri.query.isNullOrEmpty()
    } catch (e: Exception) {
        !this.contains("?")
    }

    var finalUrl = this
    if (encodedParams.isNotEmpty()) {
        if (noQueryParam) {
            finalUrl += "?$encodedParams"
        } else {
            finalUrl += "&$encodedParams"
        }
    }
    return finalUrl
}

/**
 * Values are not encoded here. reduce only runs on a non-empty map, so it cannot throw. For
 * example, {a=1, b=2} yields "&a=1&b=2", in the map's iteration order.
 */
@VisibleForTesting
fun buildQueryString(map: Map<String, String>?): String {
    return if (!map.isNullOrEmpty()) {
        map.entries.map {
            "&" + it.key + "=" + it.value
        }.reduce { acc, s -> acc + s }
    } else {
        ""
    }
}

@VisibleForTesting
@Throws(UnsupportedEncodingException::class)
fun createContactParams(
    launchingData: String?,
    systemInfo: GamebaseSystemInfo,
    config: ContactConfiguration? = null
): HashMap<String, String> {
    val params = HashMap<String, String>()

    // Every type other than GAMEBASE yields an empty map.
    when (parseContactUrlType(launchingData)) {
        ContactUrlType.GAMEBASE -> {
            if (systemInfo.storeCode != null) {
                params["storeCode"] = systemInfo.storeCode!!.encodeValue()
            }
            params["clientVersion"] = systemInfo.appVersion.toString().encodeValue()
            params["sdkVersion"] = systemInfo.sdkVersion.encodeValue()
            params["deviceModel"] = systemInfo.deviceModel.encodeValue()
            params["osVersion"] = systemInfo.osVersion.encodeValue()
            params["deviceCountryCode"] = systemInfo.countryCodeOfDevice.encodeValue()
            params["usimCountryCode"] = systemInfo.countryCodeOfUSIM.encodeValue()
            // The OS code comes from the GamebaseSystemInfo singleton rather than from the
            // systemInfo argument.
            params["osCode"] = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer.encodeValue()
            if (config?.extraData?.isNotEmpty() == true) {
                params["extraData"] = JsonUtil.toJson(config.extraData).encodeValue()
            }
        }
        else -> {
            // do nothing
        }
    }
    return params
}

fun isContactRequestValid(contactUrlType: String?, languageCode: String?, countryCode: String?): Boolean {
    return checkContactRequest(contactUrlType, languageCode, countryCode)
}

/**
 * Null or empty maps to NONE; names that valueOf rejects, matched case-sensitively, map to
 * NOT_DEFINED.
 */
private fun parseContactUrlType(contactUrlType: String?): ContactUrlType = when (contactUrlType) {
    null -> ContactUrlType.NONE
    "" -> ContactUrlType.NONE
    else -> try {
        ContactUrlType.valueOf(contactUrlType)
    } catch (e: IllegalArgumentException) {
        ContactUrlType.NOT_DEFINED
    }
}

private fun checkContactRequest(contactUrlType: String?, languageCode: String?, countryCode: String?): Boolean {
    val hasRequiredFields = (languageCode?.isNotEmpty() == true) && (countryCode?.isNotEmpty() == true)
    val csType = parseContactUrlType(contactUrlType)
    // CUSTOM is always rejected without a report; NONE, NOT_DEFINED and any other type are logged
    // and sent as an internal report.
    return when (csType) {
        ContactUrlType.GAMEBASE, ContactUrlType.TOAST -> {
            hasRequiredFields
        }
        ContactUrlType.CUSTOM -> {
            false
        }
        else -> {
            val msg = "Invalid csType : \"$contactUrlType\""
            Logger.w("GamebaseContact", msg)
            sendInternalReport("GamebaseContact.requestContactURL", msg)
            false
        }
    }
}
