package com.pridalio.android.toastgb.iap;

/**
 * 이 빌드가 지원하는 스토어 코드 입니다.
 */
public final class ToastGbStoreCode {

    /**
     * Google Play 스토어.
     */
    public static final String GOOGLE_PLAY_STORE = "GG";

    /**
     * Constants only, so the class is never instantiated.
     */
    private ToastGbStoreCode() {
    }
}
