/*
 * Holds one result and purchase list until the main thread runs it, then hands both to the owning
 * ConsumablesCallback's listener.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.iap.Result2;

import java.util.List;

class ConsumablesRunnable implements Runnable {
    final ConsumablesCallback owner;
    final Result2 result;
    final List purchases;

    ConsumablesRunnable(ConsumablesCallback owner, Result2 result, List purchases) {
        this.owner = owner;
        this.result = result;
        this.purchases = purchases;
    }


    @Override
    public void run() {
        // The list is passed as received, null included.
        owner.listener.onPurchases(result, purchases);
    }
}
