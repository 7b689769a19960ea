package com.pridalio.android.gamebase.protocol

/**
 * Contact Url 을 여는 방식을 나타내는 열거형
 */
enum class OpenContactSchemeType {

    /**
     * 내부적으로 WebView를 호출하여 Contact Url을 실행.
     */
    showwebview,

    /**
     * 외부 브라우저에서 Contact Url을 실행.
     */
    openbrowser,

    /**
     * 기본값. 호스트 WebView에서 Contact Url을 실행
     */
    loadurl,
}
