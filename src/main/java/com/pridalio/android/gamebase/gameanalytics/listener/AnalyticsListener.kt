package com.pridalio.android.gamebase.gameanalytics.listener

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * What AnalyticsModule tells its listeners (the internal report): each one hears the results of
 * its kind, with the user level at that time.
 */
interface AnalyticsListener

interface UserDataListener : AnalyticsListener {
    /**
     * Every argument is nullable: check exception before using the data.
     */
    fun onUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?)
}

interface LevelUpListener : AnalyticsListener {
    fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?)
}

/** Every purchase result the purchase module tells, successful or not. */
interface PurchaseListener : AnalyticsListener {
    /**
     * Failed purchases come here too, so with exception set the purchase fields may be null.
     */
    fun onPurchase(iapAppKey: String?, storeCode: String?, itemSeq: Long?, productId: String?, payload: String?,
                   purchasableReceipt: PurchasableReceipt?, userLevel: Int?, exception: GamebaseException?)
}

/** The result of the purchase-complete report sent for a purchase. */
interface PurchaseStatusListener : AnalyticsListener {
    fun onPurchaseStatus(userLevel: Int?, paymentSeq: String?, exception: GamebaseException?)
}

/** Another user logged in: the user data kept for the last one is dropped. */
interface MismatchListener : AnalyticsListener {
    /**
     * The message is never null, unlike the other callbacks' arguments.
     */
    fun onMismatch(message: String)
}
