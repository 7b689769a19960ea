/*
 * Immutable outcome of a purchase: a code and message, plus an optional cause and an optional
 * receipt.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

data class PurchasableResult(
    /**
     * Purchase result code
     */
    val code: Int,
    /**
     * Purchase result message
     */
    val message: String,
    /**
     * Exception instance
     */
    val cause: Throwable?,
    val receipt: PurchasableReceipt?
) : ValueObject() {

    /**
     * Only code 0 counts as success; every other value, negative ones included, is a failure.
     */
    val isSuccess: Boolean
        get() = code == 0

    val isFailure: Boolean
        get() = !isSuccess
}
