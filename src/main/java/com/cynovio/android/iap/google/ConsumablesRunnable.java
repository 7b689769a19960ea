package com.cynovio.android.iap.google;

import com.cynovio.android.iap.Result;

import java.util.List;

/**
 * Delivers consumable purchases to the listener on the main thread.
 */
class ConsumablesRunnable implements Runnable {
    final ConsumablesCallback owner;
    final Result result;
    final List purchases;

    ConsumablesRunnable(ConsumablesCallback owner, Result result, List purchases) {
        this.owner = owner;
        this.result = result;
        this.purchases = purchases;
    }


    @Override
    public void run() {
        owner.listener.onPurchases(result, purchases);
    }
}
