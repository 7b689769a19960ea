/*
 * Adapts the ToastGbIap purchase library to the GamebaseToastPurchasable interface. init checks
 * adapter versions and the configured store code, then initializes the library on the UI thread.
 * Every request method first asks getInitializeResult for a stored or pending failure, then
 * delegates to ToastGbIap and converts the results with the convert extension functions. An init
 * failure is kept in initializeResult and handed to later callers instead of being returned by
 * init. One AtomicBoolean blocks a second purchase while one is in flight, and itemSeqMap caches
 * itemSeq-to-productId pairs from product queries so the itemSeq purchase path can skip a lookup.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity

import androidx.annotation.Keep

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.purchaseStabilityCodeFuncWithException
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ZoneType
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.util.Strings
import com.pridalio.android.gamebase.purchase.toastiap.convert.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.convert.toItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableItem
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableSubscriptionStatus
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import com.pridalio.android.toastgb.iap.ToastGbServiceZone
import com.pridalio.android.toastgb.iap.ToastGbStoreCode

import java.lang.reflect.Field
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * Both purchase overloads and all request methods share this instance's three fields, so the busy
 * flag and the itemSeq cache apply across all calls on one adapter.
 */
@Keep
class PurchaseIAPAdapter : GamebaseToastPurchasable {
    /**
     * Null means no failure has been recorded. init sets it when a store check fails or
     * ToastGbIap.initialize throws, and resets it to null after a successful initialize.
     */
    private var initializeResult: GamebaseException? = null
    /**
     * Set to true once a purchase passes its checks. It is cleared by the ToastGbIap purchase
     * callback, by a failed productId lookup, or when ToastGbInProgressException is caught; both
     * purchase overloads use the same flag.
     */
    private val processingPurchase: AtomicBoolean = AtomicBoolean(false)
    /**
     * Each successful requestProductDetails clears and rebuilds this map, and requestProductId
     * reads it; the concurrent map lets those reads and rebuilds happen from different callbacks.
     */
    private val itemSeqMap: MutableMap<Long, String> = ConcurrentHashMap()

    /**
     * Returns the first version mismatch found, or null. Each ToastGbStoreCode string constant
     * names a possible per-store adapter object, and every one present in the build must report
     * the same version as Gamebase.getSDKVersion(). After that, this adapter's own version is
     * checked.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        // 토스트에서 제공하는 Adapter의 버전을 체크한다.
        val storeCodes: List<String> = Utility.getStringFieldValues(ToastGbStoreCode::class.java.name, true)
        val sdkVersion: String = Gamebase.getSDKVersion()
        for (storeCode in storeCodes) {
            try {
                val storeCodeLower: String = storeCode.lowercase(Locale.ROOT)
                val adapterClassName: String = "Purchase" + Strings.capitalize(storeCodeLower)
                // For example, a store code "ABC" becomes "abc", and the lookup is for
                // com.pridalio.android.gamebase.purchase.abc.PurchaseAbc.
                val adapterClass: Class<*> = Class.forName("com.pridalio.android.gamebase.purchase.${storeCodeLower}.${adapterClassName}")
                // A Kotlin object keeps its single instance in a static INSTANCE field, so
                // field.get(null) below reads it without a receiver.
                val field: Field = adapterClass.getDeclaredField("INSTANCE")
                field.setAccessible(true)

                // Only ClassNotFoundException is caught, so a class lacking INSTANCE or not
                // implementing Purchasable throws out of init.
                val adapter = field.get(null) as Purchasable
                val adapterVersion: String = adapter.adapterVersion

                // The comparison ignores case, and the first mismatching adapter ends the loop, so
                // later store adapters are not checked or reported.
                if (!sdkVersion.equals(adapterVersion, true)) {
                    val message = "Gamebase.getSDKVersion($sdkVersion) != $adapterClassName.getAdapterVersion($adapterVersion)"
                    val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message)
                    Logger.w(TAG, message)
                    reportVersionMismatched("Check Purchase Adapter Version($adapterClassName)", message)
                    return error
                }
            } catch (e: ClassNotFoundException) {
                // The adapter module is not included in this build, so it is skipped.
            }
        }

        // The per-store adapters are checked first, so a mismatch there is reported before this
        // adapter's own fixed version is compared.
        if (!sdkVersion.equals("2.43.0", true)) {
            val message = "Gamebase.getSDKVersion($sdkVersion) != PurchaseIAPAdapter(2.43.0)"
            val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message)
            Logger.w(TAG, message)
            reportVersionMismatched("Check Purchase Adapter Version(PurchaseIAPAdapter)", message)
            return error
        }

        return null
    }

    /**
     * All public methods pass through this gate. A failure recorded by init wins; otherwise it
     * returns error 4001 while ToastGbIap is not initialized, for example when a call arrives
     * before the Runnable posted by init has run.
     */
    private fun getInitializeResult(): GamebaseException? {
        if (initializeResult.isFailure()) {
            return initializeResult
        }
        if (!ToastGbIap.isInitialized()) {
            return GamebaseError.newErrorWithAppendMessage(
                "PurchaseIAPAdapter",
                4001,
                "ToastGbIap.isInitialized() is false."
            )
        }
        return null
    }

    /**
     * Checks against the same ToastGbStoreCode constants as the version check, so only stores
     * whose code is declared there count as available.
     */
    private fun isAvailableStore(storeCode: String?): Boolean {
        // 이 빌드에 포함된 Purchase Module 의 storeCode 를 조회한다.
        val storeCodes = Utility.getStringFieldValues(ToastGbStoreCode::class.java.name, true)
        return storeCodes.contains(storeCode)
    }

    private fun isProcessingPurchase(): Boolean {
        return processingPurchase.get()
    }

    internal fun setProcessingPurchase(processing: Boolean) {
        processingPurchase.set(processing)
    }

    /**
     * Only a version mismatch is returned directly. Store-code problems and initialize exceptions
     * return null here and are stored in initializeResult, so they surface on the next call
     * through getInitializeResult.
     */
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException? {
        Logger.d(TAG, "init(${gbIapConfiguration})")

        // 초기화 시 zone 값 설정
        val serviceZone: ToastGbServiceZone = if (ZoneType.isAlpha(gbIapConfiguration.zoneType)) {
            ToastGbServiceZone.ALPHA
        } else if (ZoneType.isBeta(gbIapConfiguration.zoneType)) {
            ToastGbServiceZone.BETA
        } else {
            ToastGbServiceZone.REAL
        }
        // Sandbox applies only in the REAL zone. For example, an alpha zone with
        // isLaunchingSandbox true gives false, and no forced URL is set.
        val isSandbox = (serviceZone == ToastGbServiceZone.REAL) && gbIapConfiguration.isLaunchingSandbox

        // The builder is created before the checks but is only built inside the UI Runnable, after
        // the sandbox URL and store have been added.
        val builder: ToastGbIapConfiguration.Builder = ToastGbIapConfiguration
            .newBuilder(gbIapConfiguration.activity.applicationContext)
            .setAppKey(gbIapConfiguration.appKey)
            .setServiceZone(serviceZone)

        // 설정에 지정된 STORE_CODE 를 가져온다.
        val storeCode = gbIapConfiguration.storeCode

        // 버전 미스매치를 확인한다. (PA도 SDK와 버전이 같아야 한다.)
        val error = getAdapterVersionError()
        if (error != null) {
            return error
        }

        // 토스트 SDK에 있는 storeCode 인지 확인한다.
        if (!isAvailableStore(storeCode)) {
            val message = "The storeCode($storeCode) module is not included in this build."
            Logger.e(TAG, message)
            initializeResult = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, message)
            GamebaseCore.getInstance().internalReport?.reportPurchaseInit(gbIapConfiguration.appKey, gbIapConfiguration.toPurchaseInitSettings(), message)
            return null
        }

        // Gamebase IAP Console 에 정의된 storeCode 인지 확인한다.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            val message = "The storeCode($storeCode) is not defined in Gamebase IAP Console."
            Logger.e(TAG, message)
            initializeResult = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, message)
            GamebaseCore.getInstance().internalReport?.reportPurchaseInit(gbIapConfiguration.appKey, gbIapConfiguration.toPurchaseInitSettings(), message)
            return null
        }

        // Both store checks passed, so the report carries no app key, settings or message, unlike
        // the failure reports above.
        GamebaseCore.getInstance().internalReport?.reportPurchaseInit(null, null, null)

        // A sandbox launch swaps the REAL zone endpoint for the fixed sandbox address through
        // setForcedUrl.
        if (isSandbox) {
            // 샌드박스 모드일 경우 Real Zone에 하드코딩된 샌드박스 주소를 사용해야한다.
            builder.setForcedUrl("https://sandbox-api-iap.cloud.pridalio.com")
        }

        // Only the configured store code is added, so the library is set up for that single store.
        builder.addStore(storeCode)

        // Initialization is posted to the UI thread and init returns without waiting for it. Until
        // the Runnable runs, getInitializeResult reports 4001 because ToastGbIap.isInitialized()
        // is false.
        gbIapConfiguration.activity.runOnUiThread(Runnable {
            Logger.v(TAG, "ToastGbIap.initialize()")
            try {
                ToastGbIap.initialize(builder.build())
                initializeResult = null
            } catch (e: Exception) {
                e.printStackTrace()
                // An empty app key is taken as the cause and reported with a fixed message instead
                // of the exception text; the exception is still attached to the error.
                val message: String = if(gbIapConfiguration.appKey.isEmpty()){
                    "The app key of the IAP is empty.\nThis is not a normal situation."
                } else {
                    "Exception from ToastGbIap.initialize().\nError Message : " +
                            e.message + "\nStack Trace : " + Strings.stackTraceString(e)
                }
                Logger.e(TAG, message)
                val initError = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    4001,
                    message,
                    e
                )
                initializeResult = initError
                purchaseStabilityCodeFuncWithException("PurchaseIAPAdapter.init()", message, initError)
            }
        })
        return null
    }

    /**
     * Runs in this order: initialize check, busy check, set flag, resolve itemSeq to a productId
     * (possibly via a product query), then ToastGbIap.purchase. Every exit after the flag is set
     * clears it again.
     */
    override fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject, callback: (PurchasableReceipt?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        // 1. 초기화 여부 확인
        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            // 구매가 초기화되지 않았으므로, 에러를 반환합니다.
            callback(null, initializeResult)
            return
        }

        // 2. 중복 구매 방지 - 이미 다른 구매 요청이 있는 경우 에러 반환
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        // 3. ProductId 조회
        requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, error ->
            // 4. 구매 진행
            if (productId == null) {
                setProcessingPurchase(false)
                callback(null, error)
                return@requestProductId
            }
            val params = ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId(productId)
                .setGamebasePayload(gamebasePayload.toString())
                .build()
            try {
                // The flag is cleared before the caller's callback runs, so that callback can
                // start another purchase.
                ToastGbIap.purchase(activity, storeCode, params) { resultStoreCode, result, purchase ->
                    setProcessingPurchase(false)

                    if(result.isSuccess) {
                        Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase")
                        // A successful result with a null purchase gives callback(null, null).
                        val receipt: PurchasableReceipt? = purchase?.let { it.toPurchasableReceipt() }
                        callback(receipt, null)
                    } else {
                        val purchaseError: GamebaseException = result.toGamebaseException(DOMAIN)
                        Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $purchaseError")
                        callback(null, purchaseError)
                    }
                }
            } catch (e: ToastGbInProgressException) {
                setProcessingPurchase(false)
                callback(null, GamebaseError.newError(DOMAIN, 4003, e))
            }
        }
    }

    /**
     * Resolves an itemSeq to the store productId. A cache hit answers at once. A miss calls
     * requestProductDetails, which refreshes itemSeqMap as a side effect, and then searches the
     * converted lists; for example, itemSeq 5 not cached leads to a product fetch, and the item
     * whose itemSeq is 5 yields its marketItemId.
     */
    private fun requestProductId(activity: Activity, storeCode: String, itemSeq: Long, itemSeqMap: MutableMap<Long, String>, callback: (String?, GamebaseException?) -> Unit) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")

        // 초기화 중에 에러가 발생하였는지 여부를 반환한다.
        val result: GamebaseException? = getInitializeResult()
        if (result != null) {
            callback(null, result)
            return
        }

        // Zero and negative values are rejected with error 3 before any cache lookup or network
        // call.
        if (itemSeq < 1) {
            callback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                3,
                "productId == isNullOrBlank(), itemSeq < 1"
            ))
            return
        }

        val productId: String? = itemSeqMap[itemSeq]
        if (productId == null) {
            // 상품 목록을 조회하여 itemSeq 에 해당하는 productId 를 찾는다.
            requestProductDetails(activity, storeCode) { products, subscriptions, error ->
                if (error != null) {
                    callback(null, error)
                    return@requestProductDetails
                }
                // Products are searched before subscriptions, and the first item with a matching
                // itemSeq wins.
                val item = (products.orEmpty() + subscriptions.orEmpty()).firstOrNull { it.itemSeq == itemSeq }
                if (item == null) {
                    callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "itemSeq($itemSeq) is not found."))
                    return@requestProductDetails
                }
                callback(item.marketItemId, null)
            }
            return
        }

        // Cache hit: no product query is made.
        callback(productId, null)
    }

    /**
     * Follows the same gate, delegate and convert pattern. On success, a null list from the
     * library is passed on as null with no error.
     */
    override fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        val initializeResult: GamebaseException? = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        ToastGbIap.requestActivatedPurchases(activity, storeCode) { resultStoreCode, result, purchases ->
            if(result.isSuccess) {
                Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases")
                val purchaseList: List<PurchasableReceipt>? = purchases?.map { it.toPurchasableReceipt() }
                callback(purchaseList, null)
            } else {
                val error: GamebaseException = result.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $error")
                callback(null, error)
            }
        }
    }

    /**
     * Unlike the other methods, the activity may be null here; it is handed to ToastGbIap
     * unchanged.
     */
    override fun requestConsumablePurchases(activity: Activity?, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        val initializeResult: GamebaseException? = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        ToastGbIap.requestConsumablePurchases(activity, storeCode) { resultStoreCode, result, purchases ->
            if(result.isSuccess) {
                Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases")
                val purchaseList: List<PurchasableReceipt>? = purchases?.map { it.toPurchasableReceipt() }
                callback(purchaseList, null)
            } else {
                val error: GamebaseException = result.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $error")
                callback(null, error)
            }
        }

    }

    /**
     * On success this also rebuilds itemSeqMap from products and then subscriptions, so a
     * subscription sharing a product's itemSeq overwrites that entry. A failed query leaves the
     * map as it was.
     */
    override fun requestProductDetails(activity: Activity, storeCode: String, callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        val initializeResult: GamebaseException? = getInitializeResult()
        if (initializeResult != null) {
            callback(null, null, initializeResult)
            return
        }

        ToastGbIap.requestProductDetails(activity, storeCode) { resultStoreCode, result, products, subscriptions ->
            if(result.isSuccess) {
                Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $products, $subscriptions")

                // Clearing first makes items missing from the latest response stop resolving in
                // requestProductId.
                itemSeqMap.clear()
                products?.forEach {
                    itemSeqMap[it.productSeq.toItemSeq()] = it.productId
                }
                subscriptions?.forEach {
                    itemSeqMap[it.productSeq.toItemSeq()] = it.productId
                }

                val _products: List<PurchasableItem>? = products?.map { it.toPurchasableItem() }
                val _subscriptions: List<PurchasableItem>? = subscriptions?.map { it.toPurchasableItem() }
                callback(_products, _subscriptions, null)
            } else {
                val error: GamebaseException = result.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $error")
                callback(null, null, error)
            }
        }
    }

    /**
     * includeReceipt is forwarded as is, and each returned status is converted individually.
     */
    override fun requestSubscriptionsStatus(activity: Activity, storeCode: String, includeReceipt: Boolean, callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $includeReceipt)")

        val initializeResult: GamebaseException? = getInitializeResult()
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        ToastGbIap.requestSubscriptionsStatus(activity, storeCode, includeReceipt) { resultStoreCode, result, subscriptionsStatus ->
            if(result.isSuccess) {
                Logger.d(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $subscriptionsStatus")
                val status: List<PurchasableSubscriptionStatus>? = subscriptionsStatus?.map { it.toPurchasableSubscriptionStatus() }
                callback(status, null)
            } else {
                val error: GamebaseException = result.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $error")
                callback(null, error)
            }
        }
    }

    /**
     * The productId is supplied directly as marketItemId, so there is no itemSeq lookup. The
     * busy-flag rules match the itemSeq overload, and the developer payload is passed on as well.
     */
    override fun purchase(activity: Activity, storeCode: String, marketItemId: String, gamebaseProductId: String, gamebasePayload: JSONObject, developerPayload: String?, callback: (PurchasableReceipt?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        // 1. 초기화 여부 확인
        val initializeResult = getInitializeResult()
        if (initializeResult != null) {
            // 구매가 초기화되지 않았으므로, 에러를 반환합니다.
            callback(null, initializeResult)
            return
        }

        // 2. 중복 구매 방지 - 이미 다른 구매 요청이 있는 경우 에러 반환
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        // 3. 구매 진행
        gamebasePayload.put("gamebaseProductId", gamebaseProductId)
        // The caller's gamebasePayload object is changed in place just above: the
        // gamebaseProductId key is added or overwritten before the object is serialized into the
        // params.
        val params = ToastGbIapPurchaseFlowParams.newBuilder()
            .setProductId(marketItemId)
            .setGamebasePayload(gamebasePayload.toString())
            .setDeveloperPayload(developerPayload)
            .build()

        try {
            ToastGbIap.purchase(activity, storeCode, params) { resultStoreCode, result, purchase ->
                setProcessingPurchase(false)

                if(result.isSuccess) {
                    Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase")
                    val receipt: PurchasableReceipt? = purchase?.let { it.toPurchasableReceipt() }
                    callback(receipt, null)
                } else {
                    val error: GamebaseException = result.toGamebaseException(DOMAIN)
                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: ToastGbInProgressException) {
            setProcessingPurchase(false)
            callback(null, GamebaseError.newError(DOMAIN, 4003, e))
        }
    }

    /**
     * DOMAIN is the error domain for most errors here, but getInitializeResult builds its 4001
     * error with the short name "PurchaseIAPAdapter" instead.
     */
    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
        private const val TAG = "PurchaseIAPAdapter"
    }
}
