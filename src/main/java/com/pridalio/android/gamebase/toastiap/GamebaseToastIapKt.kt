/*
 * Handles an incoming broadcast by requesting consumable purchases for the IAP's current store and
 * sending the newest Promo receipt as a purchaseUpdated event to every registered handler. A
 * store-code list read by reflection decides whether a missing current activity is tolerated;
 * webSocketNullError is a shared error value with code 4999.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.purchaseStabilityCodeFuncWithException
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

val webSocketNullError = GamebaseError.newErrorWithAppendMessage(
    GamebaseToastIap::class.java.name,
    4999,
    "webSocket response is null"
)

/**
 * 수신 받는 브로드캐스트 처리
 */
internal fun onReceivedBroadcast(iap: GamebaseToastIap, purchasable: GamebaseToastPurchasable) {
    onReceivedBroadcastInternal(iap, purchasable)
}

/**
 * 수신 받는 브로드캐스트 처리
 */
private fun onReceivedBroadcastInternal(iap: GamebaseToastIap, purchasable: GamebaseToastPurchasable) {
    // Field values are looked up by name through Utility.getFieldValue and nulls are dropped, so
    // if nothing is found the list is empty and every store needs a current activity.
    listOf(
        "GOOGLE_PLAY_STORE"
    ).mapNotNull { Utility.getFieldValue("com.pridalio.android.toastgb.iap.ToastGbStoreCode", it, true) }
        .also { purchaseStoreList ->
            val currentStoreCode = iap.storeCode
            val lastCachedActivity = GamebaseCore.getInstance().currentActivity
            // Only stores outside the list stop on a null activity; when the current code matches
            // the looked-up value, a null activity is still passed on to the request.
            if (!purchaseStoreList.contains(currentStoreCode) && lastCachedActivity == null) {
                purchaseStabilityCodeFuncWithException(
                    funcName = "GamebaseToastIap.onReceivedBroadcast",
                    message = "'lastCachedActivity' is null in NonNull store('${iap.storeCode}')",
                    null
                )
                return
            }

            purchasable.requestConsumablePurchases(lastCachedActivity, currentStoreCode) { receiptList, gamebaseError ->
                if (gamebaseError.isFailure()) return@requestConsumablePurchases
                // 가장 최근의 Promo 영수증을 purchaseUpdated 이벤트로 알림
                receiptList?.filter {
                    it.purchaseType == "Promo"
                }?.maxByOrNull {
                    it.purchaseTime
                }?.let {
                    GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage("purchaseUpdated", it.toJsonString()))
                }
            }
        }
}
