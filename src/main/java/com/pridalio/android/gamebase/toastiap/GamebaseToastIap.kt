/*
 * Connects the app's purchase calls to a GamebaseToastPurchasable store object and to the game
 * server, which it reaches through WebSocketManager. Each public request first passes
 * checkPrerequisites, then runs in an AppScope coroutine that suspends on store or server
 * callbacks. It then merges or validates their results and hands the outcome to the caller on the
 * main thread. Product lookups go to the server by id, by market item or as a full list, while
 * store receipts have their ids filled by toFilledIdWithException and are screened by
 * toValidReceiptWithException. Registered listeners in a shared set get purchase, receipt,
 * settings and failure notifications by interface type, and storeCode can be replaced at any time
 * through onValue.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.WebSocketManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseException2
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchaseIdentifiable
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.util.AppScope
import com.pridalio.android.gamebase.base.util.Result2
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.iap.GamebaseIapBase
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.ValueListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchase.listener.BaseListener
import com.pridalio.android.gamebase.purchase.listener.JsonListener
import com.pridalio.android.gamebase.purchase.listener.PurchaseFailureListener
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener
import com.pridalio.android.gamebase.purchase.listener.ReceiptListener
import com.pridalio.android.gamebase.purchase.request.ProductByIdRequest
import com.pridalio.android.gamebase.purchase.request.ProductsByMarketItemRequest
import com.pridalio.android.gamebase.purchase.request.ProductsRequest
import com.pridalio.android.gamebase.sendInternalReport
import com.cynovio.android.util.MainThread.runOnUiThread as runOnMainThread
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The webSocket may be null; every request path checks this through checkPrerequisites and fails
 * with an error instead of throwing.
 */
internal class GamebaseToastIap(
    activity: Activity,
    private val webSocket: WebSocketManager?,
    private val mGBIapConfiguration: GamebaseToastIapConfiguration
) : GamebaseIapBase(), ValueListener {

    /**
     * Stays null until initialize assigns it, so any request made before then fails its
     * prerequisites.
     */
    private var purchasable: GamebaseToastPurchasable? = null
    /**
     * Starts from the configuration and is overwritten by onValue. Each request reads it when the
     * request starts, so a change only affects requests begun after it.
     */
    var storeCode: String = mGBIapConfiguration.storeCode
    /**
     * A copy-on-write set, so notifying iterates over a snapshot: a listener may add or remove
     * listeners during a callback without a ConcurrentModificationException. Adding the same
     * listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<BaseListener>()

    /**
     * Creates the purchasable through PurchaseProvider and initialises it with the configuration,
     * returning the result of init. If the provider returns null, the safe call skips init and the
     * method returns null.
     */
    fun initialize(): GamebaseException? {
        Logger.d("GamebaseToastIap", "GamebaseToastIap.initialize($mGBIapConfiguration)")
        return try {
            purchasable = PurchaseProvider.newToastPurchasable()
            purchasable?.init(mGBIapConfiguration)
        } catch (e: GamebaseException2) {
            null
        }
    }

    /**
     * Requests the full product list (RequestItemType.ALL) and passes the merged result straight
     * to the caller. It does not notify JsonListeners, unlike requestItemListPurchasable.
     */
    fun requestItemListAtIAPConsole(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>): Job = requestItemListPurchasableInternal(
        activity,
        webSocket,
        purchasable,
        "requestItemListAtIAPConsole",
        RequestItemType.ALL,
        GamebaseDataCallback<List<PurchasableItem>> { data, exception ->
            callback.onCallback(data, exception)
        }
    )

    /**
     * Requests only valid products. Before the caller's callback runs, JsonListeners receive the
     * app key, the configuration's init settings and the same exception, so they see every
     * outcome, including failures.
     */
    fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>): Job = requestItemListPurchasableInternal(
        activity,
        webSocket,
        purchasable,
        "requestItemListPurchasable",
        RequestItemType.ONLY_VALID,
        GamebaseDataCallback<List<PurchasableItem>> { data, exception ->
            notifyPurchaseInitSettings(
                mGBIapConfiguration.appKey,
                mGBIapConfiguration.toPurchaseInitSettings(),
                exception
            )
            callback.onCallback(data, exception)
        }
    )

    /**
     * Purchase by item sequence number. Prerequisites are checked inside the coroutine, so
     * failures arrive asynchronously on the main thread, never during this call.
     */
    fun requestPurchase(
        activity: Activity,
        itemSeq: Long,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job = AppScope.launch("GamebaseToastIap.requestPurchase") {
        // Reads the field once, so the value that passed checkPrerequisites is the same one
        // asserted non-null below, even if the field is replaced meanwhile.
        val gamebaseToastPurchasable = purchasable
        val prerequisitesError = checkPrerequisites(webSocket, gamebaseToastPurchasable)
        if (prerequisitesError.isFailure()) {
            runOnMainThread {
                GamebaseToastIapRequestPurchaseClosure1x1(callback, prerequisitesError).invoke()
            }
            return@launch
        }

        // storeCode and the user info JSON are read at this point, on whatever thread AppScope
        // runs the coroutine, and the purchase itself is switched to the main dispatcher.
        val purchaseResult = suspendPurchase(
            gamebaseToastPurchasable!!,
            activity,
            storeCode,
            itemSeq,
            buildUserInfoJson()
        )
        val receipt: PurchasableReceipt? = purchaseResult.first
        val error: GamebaseException? = purchaseResult.second
        // PurchaseFailureListeners hear about this purchase only when a receipt came back, so a
        // store error without a receipt reaches the caller alone.
        if (receipt != null) {
            notifyPurchaseComplete(
                mGBIapConfiguration.appKey,
                storeCode,
                itemSeq,
                null,
                null,
                receipt,
                error
            )
        }
        runOnMainThread {
            GamebaseToastIapRequestPurchaseClosure1x3(callback, receipt, error).invoke()
        }
    }

    /**
     * Purchase by game product id. The server first resolves the id to a product with its market
     * item id, and only then is the store purchase started with both ids and the payload.
     */
    fun requestPurchase(
        activity: Activity,
        gamebaseProductId: String,
        payload: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job = AppScope.launch("GamebaseToastIap.requestPurchase") {
        val toastPurchasable = purchasable

        val prerequisitesError = checkPrerequisites(webSocket, toastPurchasable)
        if (prerequisitesError.isFailure()) {
            runOnMainThread {
                GamebaseToastIapRequestPurchaseClosure2x1(callback, prerequisitesError).invoke()
            }
            return@launch
        }

        // webSocket is non-null here because checkPrerequisites returned no error for it.
        val result = requestGamebaseProduct(webSocket!!, gamebaseProductId)

        // A successful lookup goes on to purchase, and a failed one goes to the Fail branch
        // without any listener notification.
        if (result is Result2.Success) {
            try {
                // This and the id assertions below sit inside the try. A null product or id
                // therefore throws inside the block, is caught below and becomes error 4999
                // instead of escaping the coroutine.
                val product = result.value!!

                val productMarketItemId = product.marketItemId
                val productGamebaseProductId = product.gamebaseProductId

                val purchaseResult = suspendPurchase(
                    toastPurchasable!!,
                    activity,
                    storeCode,
                    productMarketItemId!!,
                    productGamebaseProductId!!,
                    buildUserInfoJson(),
                    payload
                )
                val receipt: PurchasableReceipt? = purchaseResult.first
                val error: GamebaseException? = purchaseResult.second
                // In this variant, PurchaseFailureListeners are notified whether or not a receipt
                // came back, with itemSeq null and the product id and payload filled in.
                notifyPurchaseComplete(
                    mGBIapConfiguration.appKey,
                    storeCode,
                    null,
                    gamebaseProductId,
                    payload,
                    receipt,
                    error
                )
                runOnMainThread {
                    GamebaseToastIapRequestPurchaseClosure2x2(callback, receipt, error).invoke()
                }
            } catch (e: Exception) {
                // Wraps any exception from the lookup result or the purchase as error 4999 and
                // keeps it as the cause, so listeners and the caller get the same error object.
                val errorForWrapException = GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                    4999,
                    e
                )
                notifyPurchaseComplete(
                    mGBIapConfiguration.appKey,
                    storeCode,
                    null,
                    gamebaseProductId,
                    payload,
                    null,
                    errorForWrapException
                )
                runOnMainThread {
                    GamebaseToastIapRequestPurchaseClosure2x3(callback, errorForWrapException).invoke()
                }
            }
        } else if (result is Result2.Fail) {
            runOnMainThread {
                GamebaseToastIapRequestPurchaseClosure2x4(callback, result).invoke()
            }
        }
    }

    /**
     * The internal flow already runs on the main dispatcher, but its prerequisite failure is
     * reported synchronously on the caller's thread. This wrapper posts every outcome through
     * runOnMainThread.
     */
    fun requestItemListOfNotConsumed(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        requestItemListOfNotConsumedInternal(
            mGBIapConfiguration.appKey,
            webSocket,
            purchasable,
            activity,
            storeCode,
            "GamebaseToastIap.requestItemListOfNotConsumed",
            GamebaseDataCallback<List<PurchasableReceipt>> { data, exception ->
                runOnMainThread {
                    callback.onCallback(data, exception)
                }
            }
        )
    }

    /**
     * Same threading wrapper as requestItemListOfNotConsumed, around the activated purchases flow.
     */
    fun requestActivatedPurchases(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        requestActivatedPurchasesInternal(
            mGBIapConfiguration.appKey,
            webSocket,
            purchasable,
            activity,
            storeCode,
            "GamebaseToastIap.requestActivatedPurchases",
            GamebaseDataCallback<List<PurchasableReceipt>> { data, exception ->
                runOnMainThread {
                    callback.onCallback(data, exception)
                }
            }
        )
    }

    /**
     * Same wrapper for subscription status. includeExpiredSubscriptions is passed unchanged to the
     * store call.
     */
    fun requestSubscriptionsStatus(
        activity: Activity,
        includeExpiredSubscriptions: Boolean,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
    ) {
        requestSubscriptionsStatusInternal(
            mGBIapConfiguration.appKey,
            webSocket,
            purchasable,
            activity,
            storeCode,
            includeExpiredSubscriptions,
            "GamebaseToastIap.requestSubscriptionsStatus",
            GamebaseDataCallback<List<PurchasableSubscriptionStatus>> { data, exception ->
                runOnMainThread {
                    callback.onCallback(data, exception)
                }
            }
        )
    }

    /**
     * Reuses the not-consumed flow, so its receipt and purchase-result listener notifications
     * still happen. Only the exception decides whether the caller gets a result object or the
     * error.
     */
    fun requestRetryTransaction(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
    ) {
        requestItemListOfNotConsumedInternal(
            mGBIapConfiguration.appKey,
            webSocket,
            purchasable,
            activity,
            storeCode,
            "GamebaseToastIap.requestRetryTransaction",
            GamebaseDataCallback<List<PurchasableReceipt>> { _, exception ->
                if (exception.isSuccess()) {
                    runOnMainThread {
                        val result = PurchasableRetryTransactionResult()
                        result.successList = emptyList()
                        result.failList = emptyList()
                        callback.onCallback(result, null)
                    }
                } else {
                    runOnMainThread {
                        callback.onCallback(null, exception)
                    }
                }
            }
        )
    }

    /**
     * Listeners are picked out by interface when notifying, so one object may implement several
     * listener types and receive each kind of event.
     */
    fun addListener(listener: BaseListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseListener) {
        listeners.remove(listener)
    }

    override fun clearListeners() {
        listeners.clear()
    }

    /**
     * Only store code change results are handled; any other value is ignored.
     */
    override fun <T : Any?> onValue(value: T) {
        if (value is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = value.newStoreCode
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * ONLY_VALID is used by requestItemListPurchasable and ALL by requestItemListAtIAPConsole. The
     * same value is passed to both the server job and the store job, so both sides filter alike.
     */
    enum class RequestItemType {
        ONLY_VALID, ALL
    }

    /**
     * Suspends until ProductCallback resumes the continuation with the outcome for this product
     * id. suspendCoroutine gives no timeout, so the caller waits for as long as that callback
     * does.
     */
    private suspend fun requestGamebaseProduct(
        webSocket: WebSocketManager,
        productId: String
    ): Result2<GamebaseException, GamebaseProduct?> = suspendCoroutine { continuation ->
        val request = ProductByIdRequest(productId)
        webSocket.request(request, ProductCallback(productId, continuation, request))
    }

    /**
     * Asks the server for the product list. The request type goes to ProductListCallback, which
     * resumes with a products-or-error pair.
     */
    internal suspend fun requestGamebaseProducts(
        webSocket: WebSocketManager,
        requestItemType: RequestItemType
    ): Pair<List<GamebaseProduct>?, GamebaseException?> = suspendCoroutine { continuation ->
        val request = ProductsRequest()
        webSocket.request(request, ProductListCallback(requestItemType, continuation, request))
    }

    /**
     * Looks up every server product mapped to one market item id. Callers can narrow the list with
     * firstOrFail.
     */
    internal suspend fun requestGamebaseProductList(
        webSocket: WebSocketManager,
        marketItemId: String?
    ): Result2<GamebaseException, List<GamebaseProduct>?> = suspendCoroutine { continuation ->
        val request = ProductsByMarketItemRequest(marketItemId)
        webSocket.request(request, MarketIdProductsCallback(marketItemId, continuation, request))
    }

    // Takes the first product of a successful lookup; an empty result becomes an error.
    internal fun Result2<GamebaseException, List<GamebaseProduct>?>.firstOrFail(
        storeCode: String?,
        marketItemId: String?
    ): Result2<GamebaseException, GamebaseProduct> = when (this) {
        is Result2.Success -> {
            // Example: a success holding null or an empty list becomes failure 4006 with the
            // market item id appended. A list of two products is reported internally, and its
            // first element is used.
            val list = value
            if (list.isNullOrEmpty()) {
                Result2.failure(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                        4006,
                        "with marketItemId '$marketItemId'."
                    )
                )
            } else {
                if (list.size > 1) {
                    // Every mapped product appears in the report, joined by their toString, which
                    // for GamebaseProduct is its JSON form.
                    sendInternalReport(
                        "GamebaseToastIap.Either.firstOrFail",
                        "The store code '" + storeCode +
                            "' does not support N:1 items.\nTwo or more 'gamebaseProductId's are mapped to one marketItemId '" +
                            marketItemId + "'.\n : " + list.joinToString()
                    )
                }
                Result2.success(list[0])
            }
        }
        is Result2.Fail -> {
            // A Fail holds only the error, and generics are erased at runtime, so the same
            // instance can be returned under the narrower success type.
            @Suppress("UNCHECKED_CAST")
            this as Result2<GamebaseException, GamebaseProduct>
        }
    }

    // True when the store is Amazon and the given value is empty.
    internal fun isAmazonWithEmptyValue(storeCode: String?, value: String?): Boolean {
        // null and the empty string both count as empty, and the store code must match the literal
        // exactly, case included.
        return storeCode == "AMAZON" && value.isNullOrEmpty()
    }

    /**
     * Suspends until the store's product-detail callback resumes the continuation through the
     * closure, which also receives requestItemType.
     */
    internal suspend fun suspendIAPRequestProductDetails(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        requestItemType: RequestItemType
    ): Pair<List<PurchasableItem>?, GamebaseException?> = suspendCoroutine { continuation ->
        purchasable.requestProductDetails(
            activity,
            storeCode,
            GamebaseToastIapSuspendIAPRequestProductDetailsClosure2x1(requestItemType, continuation)
        )
    }

    /**
     * Runs the purchase closure on the main dispatcher and returns its receipt-or-error pair to
     * the calling coroutine, which then continues on its own dispatcher.
     */
    private suspend fun suspendPurchase(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        userInfo: JSONObject
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(
        Dispatchers.Main,
        GamebaseToastIapSuspendPurchaseClosure2(purchasable, activity, storeCode, itemSeq, userInfo)
    )

    /**
     * Same main-thread switch for purchases by market item and game product id, with the optional
     * payload passed through.
     */
    private suspend fun suspendPurchase(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        userInfo: JSONObject,
        payload: String?
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(
        Dispatchers.Main,
        GamebaseToastIapSuspendPurchaseClosure4(
            purchasable,
            activity,
            storeCode,
            marketItemId,
            gamebaseProductId,
            userInfo,
            payload
        )
    )

    /**
     * Shared by both item list requests. The logTag only names the coroutine.
     */
    private fun requestItemListPurchasableInternal(
        activity: Activity,
        webSocket: WebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        logTag: String,
        requestItemType: RequestItemType,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job = AppScope.launch("GamebaseToastIap.$logTag") {
        val error = checkPrerequisites(webSocket, purchasable)
        if (error.isFailure()) {
            runOnMainThread {
                GamebaseToastIapRequestItemListPurchasableInternalClosure1x1(callback, error).invoke()
            }
            return@launch
        }

        // The server request and the store request start at once as children of this coroutine, so
        // their waits overlap instead of adding up.
        val gbServerJob = async(
            block = GamebaseToastIapRequestItemListPurchasableInternalGbServerJobClosure1x1(
                this@GamebaseToastIap,
                webSocket,
                requestItemType
            )
        )
        val iapSdkJob = async(
            block = GamebaseToastIapRequestItemListPurchasableInternalIapSdkJobClosure1x1(
                this@GamebaseToastIap,
                purchasable,
                activity,
                requestItemType
            )
        )
        // The server result is awaited first. If it failed, the method returns without awaiting
        // the store job, but the launched job still completes only after that child has finished.
        val serverResult: Pair<List<GamebaseProduct>?, GamebaseException?> = gbServerJob.await()

        val serverData: List<GamebaseProduct>? = serverResult.first
        val serverError: GamebaseException? = serverResult.second
        if (serverError.isFailure()) {
            runOnMainThread {
                GamebaseToastIapRequestItemListPurchasableInternalClosure1x2(callback, serverError).invoke()
            }
            return@launch
        }

        val iapResult: Pair<List<PurchasableItem>?, GamebaseException?> = iapSdkJob.await()
        val iapItems: List<PurchasableItem>? = iapResult.first
        val iapError: GamebaseException? = iapResult.second

        // The store error is checked only after the server succeeded, so when both fail the caller
        // sees the server's error.
        if (iapError.isFailure()) {
            runOnMainThread {
                GamebaseToastIapRequestItemListPurchasableInternalClosure1x3(callback, iapError).invoke()
            }
            return@launch
        }

        // Server order decides the output, and only products present in both results survive.
        // Example: server A (m1, active) and B (m2) with store item m1 give one item with A's id
        // and name. isActive is true only if both sides say active, and B is dropped for lack of a
        // store match.
        val data: List<PurchasableItem> = serverData?.map { gbProduct ->
            iapItems?.firstOrNull { it.marketItemId == gbProduct.marketItemId }
                ?.let { parsePurchasableItem(it)?.apply {
                    gamebaseProductId = gbProduct.gamebaseProductId
                    isActive = isActive && gbProduct.isActive
                    itemName = gbProduct.gamebaseProductName
                } }
        }?.filterNotNull()
            ?: emptyList()

        runOnMainThread {
            GamebaseToastIapRequestItemListPurchasableInternalClosure1x4(callback, data).invoke()
        }
    }

    /**
     * A prerequisite failure calls the callback synchronously and starts no coroutine. Otherwise
     * the work runs on the main dispatcher.
     */
    private fun requestItemListOfNotConsumedInternal(
        appKey: String,
        webSocket: WebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        activity: Activity,
        storeCode: String,
        logTag: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val prerequisitesError = checkPrerequisites(webSocket, purchasable)
        if (prerequisitesError.isFailure()) {
            callback?.onCallback(null, prerequisitesError)
            return
        }

        AppScope.launch(logTag, Dispatchers.Main) {
            // Suspends until requestConsumablePurchases reports back through the closure, which
            // resumes with the receipts and error pair.
            val purchaseResult = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { continuation ->
                purchasable!!.requestConsumablePurchases(
                    activity,
                    storeCode,
                    GamebaseToastIapRequestItemListOfNotConsumedInternalClosure1x1x1(continuation)
                )
            }
            val receipts: List<PurchasableReceipt>? = purchaseResult.first
            val error: GamebaseException? = purchaseResult.second
            // On a store error, PurchaseListeners get the raw receipts and the error, and no
            // server validation takes place.
            if (error.isFailure()) {
                notifyPurchaseResultListeners(appKey, null, receipts, error)
                callback?.onCallback(receipts, error)
                return@launch
            }

            // Each receipt's id is filled from the server. Failures for individual receipts are
            // already sent to PurchaseListeners inside toValidReceiptWithException.
            val validResult = toValidReceiptWithException(receipts, appKey, webSocket!!, storeCode)
            val validReceipts: List<PurchasableReceipt>? = validResult.first
            val validError: GamebaseException? = validResult.second
            // When every receipt failed, validReceipts is null, so no ReceiptListener or summary
            // notification happens here and only the callback carries validError.
            if (validReceipts != null) {
                for (receipt in validReceipts) {
                    notifyReceipt(storeCode, receipt, error)
                }
                notifyPurchaseResultListeners(appKey, null, validReceipts, validError)
            }
            callback?.onCallback(validReceipts, validError)
        }
    }

    /**
     * Unlike the not-consumed flow, validation runs even after a store error. With null receipts
     * it returns (null, null).
     */
    private fun requestActivatedPurchasesInternal(
        appKey: String,
        webSocket: WebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        activity: Activity,
        storeCode: String,
        logTag: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val prerequisitesError = checkPrerequisites(webSocket, purchasable)
        if (prerequisitesError.isFailure()) {
            callback?.onCallback(null, prerequisitesError)
            return
        }

        AppScope.launch(logTag, Dispatchers.Main) {
            val purchaseResult = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { continuation ->
                purchasable!!.requestActivatedPurchases(
                    activity,
                    storeCode,
                    GamebaseToastIapRequestActivatedPurchasesInternalClosure1x1x1(continuation)
                )
            }
            val receipts: List<PurchasableReceipt>? = purchaseResult.first
            val error: GamebaseException? = purchaseResult.second

            val validResult = toValidReceiptWithException(receipts, appKey, webSocket!!, storeCode)
            validResult.first?.let { validReceipts ->
                for (receipt in validReceipts) {
                    notifyReceipt(storeCode, receipt, error)
                }
            }
            // A store error takes precedence over a validation error in what the callback
            // receives.
            callback?.onCallback(validResult.first, error ?: validResult.second)
        }
    }

    /**
     * Subscription statuses pass through the same id filling and screening as receipts, but no
     * ReceiptListener is notified.
     */
    private fun requestSubscriptionsStatusInternal(
        appKey: String,
        webSocket: WebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        activity: Activity,
        storeCode: String,
        includeExpiredSubscriptions: Boolean,
        logTag: String,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>?
    ) {
        val prerequisitesError = checkPrerequisites(webSocket, purchasable)
        if (prerequisitesError.isFailure()) {
            callback?.onCallback(null, prerequisitesError)
            return
        }

        AppScope.launch(logTag, Dispatchers.Main) {
            val statusResult = suspendCoroutine<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>> { continuation ->
                purchasable!!.requestSubscriptionsStatus(
                    activity,
                    storeCode,
                    includeExpiredSubscriptions,
                    GamebaseToastIapRequestSubscriptionsStatusInternalClosure1x1x1(continuation)
                )
            }
            val statusList: List<PurchasableSubscriptionStatus>? = statusResult.first
            val error: GamebaseException? = statusResult.second

            val validResult = toValidReceiptWithException(statusList, appKey, webSocket!!, storeCode)
            callback?.onCallback(validResult.first, error ?: validResult.second)
        }
    }

    /**
     * Example: for three receipts where one fails, PurchaseListeners get that one failure and the
     * result is the other two with no error. If all fail, the result is null plus the first error.
     * A null list gives (null, null), and an empty fill result gives an empty list with no error.
     */
    private suspend fun <T : PurchaseIdentifiable> toValidReceiptWithException(
        receiptList: List<T>?,
        serviceId: String?,
        webSocket: WebSocketManager,
        storeCode: String
    ): Pair<List<T>?, GamebaseException?> {
        if (receiptList == null) return Pair(null, null)

        val resultList = toFilledIdWithException(receiptList, webSocket, storeCode)

        resultList.forEach {
            val item: T? = it.first
            val error: GamebaseException? = it.second
            if (error.isFailure()) {
                notifyPurchaseResultListeners(
                    serviceId,
                    item,
                    null,
                    error
                )
            }
        }

        val filledReceipts = resultList.mapNotNull { it.first }

        return if (filledReceipts.isNotEmpty()) {
            Pair(filledReceipts, null)
        } else {
            val firstException: GamebaseException? = resultList.mapNotNull { it.second }.firstOrNull()
            if (firstException != null) {
                Pair(null, firstException)
            } else {
                Pair(filledReceipts, null)
            }
        }
    }

    /**
     * coroutineScope returns only after all work started inside the closure has finished. A child
     * that throws cancels the rest and rethrows here.
     */
    internal suspend fun <T : PurchaseIdentifiable> toFilledIdWithException(
        receiptList: List<T>?,
        webSocket: WebSocketManager,
        storeCode: String
    ): List<Pair<T?, GamebaseException?>> = coroutineScope(
        GamebaseToastIapToFilledIdWithExceptionClosure2(receiptList, this, storeCode, webSocket)
    )

    companion object {
        // A null or blank user id counts as not logged in.
        private fun hasUserId(): Boolean {
            val userId: String? = Gamebase.getUserID()
            return !userId.isNullOrBlank()
        }

        // Without a logged-in user, a "purchaseUpdated" event with empty data goes to all event
        // handlers and nothing else happens. Intents carrying an INAPP_PURCHASE_DATA extra are
        // ignored, and a null intent goes on. The rest runs only when the core holds a
        // GamebaseToastIap with a purchasable.
        fun onReceivedBroadcast(context: Context?, intent: Intent?) {
            if (!hasUserId()) {
                GamebaseEventHandlerManager.notifyAllHandlers(
                    GamebaseEventMessage("purchaseUpdated", "")
                )

                return
            }

            if (intent != null) {
                if (intent.hasExtra("INAPP_PURCHASE_DATA")) {
                    return
                }
            }

            Logger.d("GamebaseToastIap", "GamebaseToastIap.onReceivedBroadcast() : $intent")

            val toastIap: GamebaseToastIap? = GamebaseCore.getInstance().toastIap
            toastIap?.purchasable?.let {
                onReceivedBroadcast(toastIap, it)
            }
        }
    }

    /**
     * Only PurchaseListeners are called. item is set for a failure on a single receipt, and
     * receipts is set for whole-batch results.
     */
    private fun notifyPurchaseResultListeners(
        serviceId: String?,
        item: PurchaseIdentifiable?,
        receipts: List<PurchasableReceipt>?,
        error: GamebaseException?
    ) {
        for (listener in listeners) {
            if (listener is PurchaseListener) {
                listener.onPurchaseResult(serviceId, item, receipts, error)
            }
        }
    }

    /**
     * Only JsonListeners are called. requestItemListPurchasable is the only caller.
     */
    private fun notifyPurchaseInitSettings(serviceId: String?, initialSettings: JSONObject?, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is JsonListener) {
                listener.onJsonResult(serviceId, initialSettings, error)
            }
        }
    }

    /**
     * Only PurchaseFailureListeners are called, despite the name. Exactly one of itemSeq or
     * gamebaseProductId is non-null, depending on which requestPurchase variant calls it.
     */
    private fun notifyPurchaseComplete(
        serviceId: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        receipt: PurchasableReceipt?,
        error: GamebaseException?
    ) {
        for (listener in listeners) {
            if (listener is PurchaseFailureListener) {
                listener.onPurchaseFailure(
                    serviceId,
                    storeCode,
                    itemSeq,
                    gamebaseProductId,
                    payload,
                    receipt,
                    error
                )
            }
        }
    }

    private fun notifyReceipt(storeCode: String?, receipt: PurchasableReceipt?, error: GamebaseException?) {
        // Nothing is sent when error is a failure or the receipt is null, so callers may pass any
        // error state.
        if (error.isSuccess() && receipt != null) {
            for (listener in listeners) {
                if (listener is ReceiptListener) {
                    listener.onReceipt(storeCode, receipt)
                }
            }
        }
    }

    private fun buildUserInfoJson(): JSONObject {
        val jso = JSONObject()

        // org.json's put removes the key when given null, so a missing user id or provider leaves
        // the key out instead of storing null.
        jso.put("userId", Gamebase.getUserID())

        jso.put("idPCode", Gamebase.getLastLoggedInProvider())
        jso.put("appId", GamebaseSystemInfo.getInstance().appId)
        jso.put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
        jso.put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        jso.put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        jso.put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        jso.put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)

        // Analytics 정보 추가
        val analyticsModule = GamebaseCore.getInstance().analyticsModule
        // userMetaData is added only when an analytics module exists and it returns game user
        // data.
        if (analyticsModule != null) {
            val gameUserData = analyticsModule.getGameUserData()
            if (gameUserData != null) {
                jso.put("userMetaData", gameUserData.toMap())
            }
        }

        return jso
    }

    private fun checkPrerequisites(
        webSocket: WebSocketManager?,
        purchasable: GamebaseToastPurchasable?
    ): GamebaseException? {
        // Checks run in this order, and the first failure is returned. A null webSocket and a null
        // purchasable both give code 4001 and differ only in the appended message.
        if (webSocket == null) {
            Logger.w("GamebaseToastIap", "'webSocket' is null.")
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                4001,
                "'webSocket' is null."
            )
        }

        if (purchasable == null) {
            Logger.w("GamebaseToastIap", "'purchasable' is null.")
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                4001,
                "'purchasable' is null."
            )
        }

        // Login is checked last, so a missing dependency is reported ahead of a missing login.
        if (!hasUserId()) {
            Logger.w("GamebaseToastIap", "Not logged in.")
            return GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 2)
        }

        // null means every check passed; callers test it with isFailure.
        return null
    }

    // ---------------- Response Parsers -----------------

    private fun parsePurchasableItem(item: PurchasableItem): PurchasableItem? {
        // Rebuilds the item from its string form through PurchasableItem.from, and the merge in
        // requestItemListPurchasableInternal then sets fields on that result. A null here drops
        // the item.
        return PurchasableItem.from(item.toString())
    }

    // ---------------- Value Objects -----------------

    data class GamebaseProduct(
        val marketItemId: String?,
        val gamebaseProductId: String?,
        val gamebaseProductName: String?, // optional
        val isActive: Boolean
    ) : ValueObject() {
        /**
         * The JSON form from toJsonString is what appears in firstOrFail's internal report.
         */
        override fun toString(): String = toJsonString()
    }

    data class GamebaseProductResponse(
        val product: GamebaseProduct?
    ) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            @JvmStatic
            fun from(json: String?): GamebaseProductResponse? {
                // A null input and a parse failure both give null, so callers cannot tell a
                // missing body from a malformed one.
                if (json == null) {
                    return null
                }

                return try {
                    fromJson(json, GamebaseProductResponse::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    data class GamebaseProductListResponse(
        val products: List<GamebaseProduct>?,
        val invalidProducts: List<GamebaseProduct>?
    ) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            @JvmStatic
            fun from(json: String?): GamebaseProductListResponse? {
                // Same rule as GamebaseProductResponse.from: null input and any parse exception
                // both give null.
                if (json == null) {
                    return null
                }

                return try {
                    fromJson(json, GamebaseProductListResponse::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
