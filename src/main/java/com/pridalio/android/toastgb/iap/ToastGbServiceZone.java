package com.pridalio.android.toastgb.iap;

/**
 * 인앱 결제 서비스 존 입니다.
 */
public enum ToastGbServiceZone {
    /**
     * Names are public, so renaming a constant changes name() and valueOf().
     */
    REAL,
    ALPHA,
    BETA
}
