/*
 * Provides a singleton Purchasable whose only override returns a fixed adapter version string.
 */
package com.pridalio.android.gamebase.purchase.gg

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.purchase.Purchasable

@Keep
object PurchaseGg : Purchasable {
    override fun getAdapterVersion(): String {
        return "2.43.0"
    }
}
