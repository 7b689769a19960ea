/*
 * Sends user data, level-up and purchase-completion events over a websocket and passes each result
 * to registered listeners. initialize must run first to build the base info. Token callbacks then
 * supply the user id and access token. Until both are in place, each send method stops and hands a
 * NOT_INITIALIZED or NOT_LOGGED_IN error to its public logging callback instead of sending.
 * Otherwise the new data is merged into the cached userData, a request is built from it plus the
 * base info, and on response the logging callback runs before listeners of the matching type are
 * notified. A changed user id in a token clears the cached user data and notifies mismatch
 * listeners.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.token.TokenCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.websocket.WebSocket
import com.pridalio.android.gamebase.gameanalytics.listener.AnalyticsListener
import com.pridalio.android.gamebase.gameanalytics.listener.LevelUpListener
import com.pridalio.android.gamebase.gameanalytics.listener.MismatchListener
import com.pridalio.android.gamebase.gameanalytics.listener.PurchaseListener
import com.pridalio.android.gamebase.gameanalytics.listener.PurchaseStatusListener
import com.pridalio.android.gamebase.gameanalytics.listener.UserDataListener
import com.pridalio.android.gamebase.gameanalytics.request.AnalyticsBaseInfo
import com.pridalio.android.gamebase.gameanalytics.request.LevelUpRequest
import com.pridalio.android.gamebase.gameanalytics.request.PurchaseCompleteRequest
import com.pridalio.android.gamebase.gameanalytics.request.UserDataRequest
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.purchase.listener.PurchaseFailureListener
import com.pridalio.android.gamebase.purchase.listener.ReceiptListener
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements the launching-info, token, receipt and purchase-failure listener types so other
 * modules can push events in; launching updates are ignored.
 */
class AnalyticsModule(private val gamebaseWebSocket: WebSocketManager) : BaseLaunchingInfoListener(),
    TokenCallback, ReceiptListener, PurchaseFailureListener {

    /**
     * Set by initialize and checked before anything reads baseInfo, because baseInfo is lateinit
     * and reading it before initialize throws UninitializedPropertyAccessException.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * User profile accumulated across calls; null until the first setGameUserData or
     * setLevelUpData, and reset to null when a token carries a different user id.
     */
    private var userData: GameUserData? = null

    /**
     * Tells the update methods whether userData already holds an object to merge into, so it must
     * be reset together with userData.
     */
    private val userDataSet = AtomicBoolean(false)

    /**
     * Rebuilt on every initialize call, so a second initialize drops the user id and token until
     * the next token arrives.
     */
    private lateinit var baseInfo: AnalyticsBaseInfo

    /**
     * Copy-on-write, so a listener can add or remove listeners during a notification without a
     * ConcurrentModificationException; being a set, adding the same listener twice has no effect.
     */
    private val listeners: CopyOnWriteArraySet<AnalyticsListener> = CopyOnWriteArraySet()

    /**
     * These callbacks only log; they receive both local precondition errors (with a null response)
     * and real server responses.
     */
    val userDataCallback: RequestCallback = UserDataCallback()
    val levelUpCallback: RequestCallback = LevelUpCallback()
    val purchaseCallback: RequestCallback = PurchaseCompleteCallback()

    fun setGameUserData(gameUserData: GameUserData) {
        Logger.d(TAG, "setGameUserData called.")

        // The initialized check must come first, since the user id check below reads the lateinit
        // baseInfo.
        if (!initialized.get()) {
            val e: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            userDataCallback.onRequestComplete(null, e)
            return
        }

        if (baseInfo.getUserId() == null) {
            val e: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            userDataCallback.onRequestComplete(null, e)
            return
        }

        // Merging before sending makes the request carry every field set so far; after
        // updateUserData, userData is non-null.
        updateUserData(gameUserData)
        sendRequest(UserDataRequest(userData!!, baseInfo), object : RequestCallback() {
            override fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?) {
                userDataCallback.onRequestComplete(h, e)
                // Listeners get the level from the merged cached data, not from the argument
                // passed in.
                notifyUserData(userData?.userLevel, userData, e)
            }
        })
    }

    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG, "setLevelUpData called.")

        if (!initialized.get()) {
            val e: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            levelUpCallback.onRequestComplete(null, e)
            return
        }

        if (baseInfo.getUserId() == null) {
            val e: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            levelUpCallback.onRequestComplete(null, e)
            return
        }

        // When no user data exists yet, a GameUserData holding only this level is created, so the
        // level-up request always has user data.
        updateLevelUpData(levelUpData)
        sendRequest(LevelUpRequest(levelUpData, userData!!, baseInfo), object : RequestCallback() {
            override fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?) {
                levelUpCallback.onRequestComplete(h, e)
                notifyLevelUp(userData?.userLevel, levelUpData, e)
            }
        })
    }

    fun addListener(listener: AnalyticsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AnalyticsListener) {
        listeners.remove(listener)
    }

    fun getGameUserData(): GameUserData? {
        return userData
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Adapts the websocket ResponseCallback by dropping the WebSocket argument, so handlers see
     * only the response and the error.
     */
    abstract class RequestCallback : ResponseCallback {
        override fun onResponse(webSocket: WebSocket, h: WebSocketResponse?, e: GamebaseException?) {
            onRequestComplete(h, e)
        }

        abstract fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?)
    }

    class UserDataCallback : RequestCallback() {
        override fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?) {
            if (e != null) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, e.toString())
            }
            // A response can arrive without an exception but still report a server-side failure,
            // so the two cases are checked and logged separately.
            if (h != null && !h.isSuccessful()) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, h.resultMessage)
            }
        }
    }

    class LevelUpCallback : RequestCallback() {
        override fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?) {
            logResult(h, e)
        }

        private fun logResult(h: WebSocketResponse?, e: GamebaseException?) {
            if (e != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, e.toString())
            }
            if (h != null && !h.isSuccessful()) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, h.resultMessage)
            }
        }
    }

    class PurchaseCompleteCallback : RequestCallback() {
        override fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?) {
            logResult(h, e)
        }

        private fun logResult(h: WebSocketResponse?, e: GamebaseException?) {
            if (e != null) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, e.toString())
            }
            if (h != null && !h.isSuccessful()) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, h.resultMessage)
            }
        }
    }

    /**
     * Ignored before initialize. A mismatch is raised only when a non-empty user id was already
     * stored and differs. For example, stored "A" and token "B" clear userData, send "B != A" to
     * mismatch listeners, then store B. A first login with no stored id just stores it.
     */
    override fun onTokenReceived(authToken: AuthToken, providerName: String?, thirdIdPCode: String?) {
        if (!initialized.get()) {
            return
        }

        if(baseInfo.getUserId()?.isNotEmpty() == true && authToken.userId != baseInfo.getUserId()){
            userData = null
            userDataSet.set(false)
            notifyMismatch("${authToken.userId} != ${baseInfo.getUserId()}")
        }
        baseInfo.setUserId(authToken.userId)
        baseInfo.accessToken = authToken.accessToken
        baseInfo.lastLoginProviderName = providerName
        baseInfo.lastLoginThirdIdPCode = thirdIdPCode
    }

    /**
     * Forwards the receipt's payment sequence to completePurchase, which applies the same
     * initialization and login checks.
     */
    override fun onReceipt(storeCode: String?, purchasableReceipt: PurchasableReceipt?) {
        completePurchase(storeCode, purchasableReceipt!!.paymentSeq)
    }

    /**
     * Purchase listeners hear about every call. The completion request is still sent when a
     * receipt is present and no exception was given.
     */
    override fun onPurchaseFailure(iapAppKey: String?, storeCode: String?, itemSeq:Long?, gamebaseProductId: String?,  payload: String?, purchasableReceipt: PurchasableReceipt?, gamebaseException: GamebaseException?) {
        notifyPurchase(iapAppKey,storeCode,itemSeq,gamebaseProductId , payload,purchasableReceipt,userData?.userLevel,gamebaseException)
        if(purchasableReceipt != null && gamebaseException == null){
            completePurchase(storeCode, purchasableReceipt.paymentSeq)
        }
    }

    /**
     * Calling this again is allowed and only logged; either way the base info is replaced.
     */
    fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion

        if(!initialized.compareAndSet(false, true)) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.")
        }

        baseInfo = AnalyticsBaseInfo(appId, appVersion, serverApiVersion)
    }

    /**
     * The first call stores the given object itself; later calls merge into that stored object
     * with mergeWith.
     */
    private fun updateUserData(gameUserData: GameUserData) {
        if(!userDataSet.getAndSet(true)){
            userData = gameUserData
        }else{
            userData!!.mergeWith(gameUserData)
        }

    }

    /**
     * Mirrors updateUserData but changes only the level, keeping the other cached fields.
     */
    private fun updateLevelUpData(levelUpData: LevelUpData) {
        if(!userDataSet.getAndSet(true)){
            userData = GameUserData(levelUpData.userLevel)
        }else{
            userData!!.userLevel = levelUpData.userLevel
        }
    }

    /**
     * Unlike the other two send methods, this one does not require user data, so the request may
     * be built with a null userData.
     */
    fun completePurchase(storeCode: String?, paymentSeq: String) {

        Logger.d(TAG, "completePurchase called." + "($storeCode)")

        if (!initialized.get()) {
            val e: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            purchaseCallback.onRequestComplete(null, e)
            return
        }

        if (baseInfo.getUserId() == null) {
            val e: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            purchaseCallback.onRequestComplete(null, e)
            return
        }

        sendRequest(PurchaseCompleteRequest(paymentSeq, userData, baseInfo), object : RequestCallback() {
            override fun onRequestComplete(h: WebSocketResponse?, e: GamebaseException?) {
                purchaseCallback.onRequestComplete(h, e)
                notifyPurchaseStatus(userData?.userLevel, paymentSeq, e)
            }
        })
    }

    /**
     * Wraps the callback in a new ResponseCallback that forwards all three arguments unchanged.
     */
    private fun sendRequest(request: WebSocketRequest, callback: ResponseCallback) {
        gamebaseWebSocket.request(request, ResponseCallback { webSocket: WebSocket, h: WebSocketResponse?, e: GamebaseException? ->
            callback.onResponse(webSocket, h, e)
        })
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {

    }

    private fun notifyUserData(userLevel: Int?, gameUserData: GameUserData?, e: GamebaseException?) {
        // A listener implementing several listener interfaces receives each matching notification.
        listeners.filterIsInstance<UserDataListener>().forEach { it.onUserData(userLevel,gameUserData, e) }
    }

    private fun notifyLevelUp(userLevel: Int?, levelUpData: LevelUpData?, e: GamebaseException?) {
        listeners.filterIsInstance<LevelUpListener>().forEach { it.onLevelUp(userLevel,levelUpData, e) }
    }

    private fun notifyPurchase(iapAppKey: String?, storeCode: String?, itemSeq:Long?, gamebaseProductId: String?,  payload: String?, purchasableReceipt: PurchasableReceipt?, userLevel: Int?, ex: GamebaseException?) {
        listeners.filterIsInstance<PurchaseListener>().forEach { it.onPurchase(iapAppKey,storeCode,itemSeq,gamebaseProductId , payload,purchasableReceipt, userLevel, ex) }
    }

    private fun notifyPurchaseStatus(userLevel: Int?, paymentSeq: String?, e: GamebaseException?) {
        listeners.filterIsInstance<PurchaseStatusListener>().forEach { it.onPurchaseStatus(userLevel,paymentSeq, e) }
    }

    private fun notifyMismatch(exceptionMessage: String) {
        listeners.filterIsInstance<MismatchListener>().forEach { it.onMismatch(exceptionMessage) }
    }

    /**
     * TAG is shared by the nested callback classes for their warnings.
     */
    companion object {
        private const val TAG = "GamebaseAnalytics"
    }

}
