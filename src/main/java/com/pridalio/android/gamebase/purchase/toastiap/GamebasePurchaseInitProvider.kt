package com.pridalio.android.gamebase.purchase.toastiap

import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import androidx.annotation.Keep
import androidx.core.content.ContextCompat

@Keep
class GamebasePurchaseInitProvider : ContentProvider() {
    /**
     * A ContentProvider is created at app start before Application.onCreate, so the
     * purchases-updated receiver is registered without any call from the app.
     */
    override fun onCreate(): Boolean {
        val receiver = GamebasePurchaseBroadcastReceiver()
        val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")

        // If context is null, no receiver is registered and no error is raised. The broadcast comes
        // from the store app, so the receiver is exported (a flag Android 14 requires).
        context?.let { ContextCompat.registerReceiver(it, receiver, filter, ContextCompat.RECEIVER_EXPORTED) }
        return false
    }

    /**
     * The provider serves no data. Every operation returns null or 0.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun getType(uri: Uri): String? = null
}
