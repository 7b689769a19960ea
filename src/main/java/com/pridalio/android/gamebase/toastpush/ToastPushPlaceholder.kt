package com.pridalio.android.gamebase.toastpush

/**
 * @hide
 *
 * @suppress
 */
internal class ToastPushPlaceholder
