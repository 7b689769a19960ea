/*
 * Suspending job that asks the IAP SDK for product details for the purchasable-item request and
 * returns the items or an error as a Pair.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import kotlinx.coroutines.CoroutineScope

internal class GamebaseToastIapRequestItemListPurchasableInternalIapSdkJobClosure1x1(
    private val iap: GamebaseToastIap,
    private val purchasable: GamebaseToastPurchasable?,
    private val activity: Activity,
    private val requestItemType: GamebaseToastIap.RequestItemType
) : suspend (CoroutineScope) -> Pair<List<PurchasableItem>?, GamebaseException?> {
    /**
     * The purchasable must be non-null or the !! throws; storeCode is read from iap when the job
     * runs, not when this object is built.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<List<PurchasableItem>?, GamebaseException?> =
        iap.suspendIAPRequestProductDetails(purchasable!!, activity, iap.storeCode, requestItemType)
}
