package com.pridalio.android.toastgb.iap.annotation;

/**
 * The toast marker annotation.
 */
public @interface ToastGbToastName {

    /**
     * Toast name.
     *
     * @return toast name
     */
    String value();

}
