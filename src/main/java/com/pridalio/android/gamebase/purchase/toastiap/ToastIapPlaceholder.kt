package com.pridalio.android.gamebase.purchase.toastiap

/**
 * Empty placeholder class.
 */
internal class ToastIapPlaceholder() {}
