/*
 * Exposes this module's version name as a single public constant.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

public class ToastIapVersion {
    public static final String VERSION_NAME = "2.43.0";
}
