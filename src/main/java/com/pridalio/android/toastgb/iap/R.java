package com.pridalio.android.toastgb.iap;

/**
 * IAP R 클래스 입니다.
 */
public final class R {

    /**
     * 색인 Id 리소스 입니다.
     */
    public static final class id {
        public static final int message = 0x7f0800d3;

        private id() {
        }
    }

    private R() {
    }
}
