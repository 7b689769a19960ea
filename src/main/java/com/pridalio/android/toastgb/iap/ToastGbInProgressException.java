package com.pridalio.android.toastgb.iap;

/**
 * 진행 중인 요청과 충돌하는 요청을 한 경우 발생하는 예외 입니다.
 */
public class ToastGbInProgressException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public ToastGbInProgressException(String message) {
        super(message);
    }
}
