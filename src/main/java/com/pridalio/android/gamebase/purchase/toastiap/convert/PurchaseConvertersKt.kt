/*
 * Converts ToastGbIap purchase, product, subscription and result objects into the Gamebase
 * purchase types, copying them field by field. The receipt, item and subscription conversions turn
 * the store's sequence string into a Long through toItemSeq. The receipt and subscription
 * conversions also read gamebaseProductId from a JSON payload through parseGamebaseProductId.
 * toPurchasableResult reuses the receipt conversion, and toGamebaseException maps a result code
 * onto a Gamebase code while keeping the original as the cause.
 */
package com.pridalio.android.gamebase.purchase.toastiap.convert

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.data.PurchasableResult
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionStatus
import org.json.JSONObject

/**
 * Any value that is not a whole number becomes -1, so "42" gives 42 but "4x" or "" gives -1, and a
 * real "-1" cannot be told apart from a failure.
 */
fun String.toItemSeq(): Long = toLongOrNull() ?: -1L

/**
 * Gives null for a null or empty payload, non-JSON text, a missing key, or a read that throws;
 * {"gamebaseProductId":"gp1"} gives "gp1" and {"other":1} gives null.
 */
fun parseGamebaseProductId(gamebasePayload: String?): String? {
        if (gamebasePayload.isNullOrEmpty()) return null
        val json = try {
                JSONObject(gamebasePayload)
        } catch (e: Exception) {
                JSONObject()
        }
        return if (json.has("gamebaseProductId")) {
                try {
                        json.getString("gamebaseProductId")
                } catch (e: Exception) {
                        null
                }
        } else {
                null
        }
}

fun ToastGbIapPurchase.toPurchasableReceipt(): PurchasableReceipt {
        // Inside apply the receipt is the nearest receiver, so same-named properties must be read
        // through the this@toPurchasableReceipt label; without it, price = price would copy the
        // receipt's own value onto itself.
        return PurchasableReceipt().apply {
                itemSeq = productSequence.toItemSeq()
                marketItemId = productId
                gamebaseProductId = parseGamebaseProductId(gamebasePayload)
                this.price = this@toPurchasableReceipt.price
                currency = priceCurrencyCode
                paymentSeq = paymentSequence
                purchaseToken = accessToken
                this.productType = this@toPurchasableReceipt.productType
                this.paymentId = this@toPurchasableReceipt.paymentId
                originalPaymentId = this@toPurchasableReceipt.originalPaymentId
                payload = developerPayload
                purchaseTime = this@toPurchasableReceipt.purchaseTime
                expiryTime = this@toPurchasableReceipt.expiryTime
                userId = this@toPurchasableReceipt.userId
                this.purchaseType = this@toPurchasableReceipt.purchaseType
        }
}

/**
 * A null purchase gives a null receipt in the result.
 */
fun ToastGbIapPurchaseResult.toPurchasableResult(): PurchasableResult {
        return PurchasableResult(
                code,
                message,
                cause,
                purchase?.toPurchasableReceipt()
        )
}

fun ToastGbIapProduct.toPurchasableItem(): PurchasableItem {
        return PurchasableItem().apply {
                // Products carry productSeq where purchases carry productSequence; both go through
                // toItemSeq.
                itemSeq = productSeq.toItemSeq()
                this.price = this@toPurchasableItem.price
                currency = this@toPurchasableItem.currency
                itemName = productName
                marketItemId = productId
                productType = this@toPurchasableItem.productType
                isActive = this@toPurchasableItem.isActive
                localizedPrice = this@toPurchasableItem.localizedPrice
                localizedTitle = this@toPurchasableItem.localizedTitle
                localizedDescription = this@toPurchasableItem.localizedDescription
        }
}

fun ToastGbIapSubscriptionStatus.toPurchasableSubscriptionStatus(): PurchasableSubscriptionStatus {
        // Carries the receipt's fields plus the store code and the status code and description.
        return PurchasableSubscriptionStatus().apply {
                storeCode = this@toPurchasableSubscriptionStatus.storeCode
                paymentId = this@toPurchasableSubscriptionStatus.paymentId
                originalPaymentId = this@toPurchasableSubscriptionStatus.originalPaymentId
                paymentSeq = paymentSequence
                marketItemId = productId
                itemSeq = productSeq.toItemSeq()
                productType = this@toPurchasableSubscriptionStatus.productType
                userId = this@toPurchasableSubscriptionStatus.userId
                this.price = this@toPurchasableSubscriptionStatus.price
                currency = priceCurrencyCode
                purchaseToken = accessToken
                purchaseType = this@toPurchasableSubscriptionStatus.purchaseType
                purchaseTime = this@toPurchasableSubscriptionStatus.purchaseTime
                expiryTime = this@toPurchasableSubscriptionStatus.expiryTime
                payload = developerPayload
                statusCode = this@toPurchasableSubscriptionStatus.statusCode
                statusDescription = this@toPurchasableSubscriptionStatus.statusDescription
                gamebaseProductId = parseGamebaseProductId(gamebasePayload)
        }
}

fun ToastGbIapResult.toGamebaseException(domain: String): GamebaseException {
        // ToastGbIap 결과 코드를 Gamebase 에러 코드로 변환
        val gamebaseCode = when (code) {
                1 -> 4002
                106 -> 4007
                else -> 4201
        }

        // The ToastGbIap code, message and cause are kept in an inner exception, so the store's
        // own code is still available after being reduced to one of three Gamebase codes.
        return GamebaseError.newError(
                domain,
                gamebaseCode,
                GamebaseException("ToastGbIap", code, message, cause)
        )
}
