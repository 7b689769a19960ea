/*
 * Names the Intent extras passed between the provider and the WebView activity: the first five go
 * in, and the last five come back in its result.
 */
package com.pridalio.android.gamebase.auth.activity

/**
 * Gamebase WebView 인증 Activity에서 사용하는 Key 값들 입니다.
 */
object MemberWebViewLoginKeys {
    // string
    const val TITLE = "title"
    /**
     * The provider's login() writes the first five values as equal string literals, so those
     * values must not change alone.
     */
    const val TITLE_BG_COLOR = "titleBgColor"
    const val TITLE_TEXT_COLOR = "titleTextColor"
    const val URL = "url"
    const val SERVICE_CALLBACK_URL = "serviceCallbackUrl"
    const val AUTH_SESSION = "authSession"
    const val ACCESS_TOKEN = "accessToken"
    const val AUTH_CODE = "authCode"
    const val ERROR_JSON_STRING = "errorJsonString"
    const val LOGIN_URL = "loginUrl"
}
