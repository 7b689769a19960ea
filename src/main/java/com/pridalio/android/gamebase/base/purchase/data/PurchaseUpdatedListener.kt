package com.pridalio.android.gamebase.base.purchase.data

/**
 * Check result.isSuccess first; receipt and cause are nullable in either case.
 */
interface PurchaseUpdatedListener {

    /**
     * [onPurchaseUpdated] is invoked when purchase update is completed.
     * Developer can check whether product purchaseObject is completed here.
     *
     * @param productId product ID
     * @param result purchase result
     */
    fun onPurchaseUpdated(productId: String, result: PurchasableResult)
}
