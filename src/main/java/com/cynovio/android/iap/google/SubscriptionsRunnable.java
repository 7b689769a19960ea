/*
 * Holds one result and subscription list until the main thread runs it, then hands both to the
 * owning SubscriptionsCallback's listener.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.iap.Result2;

import java.util.List;

class SubscriptionsRunnable implements Runnable {
    final SubscriptionsCallback owner;
    final Result2 result;
    final List subscriptions;

    SubscriptionsRunnable(SubscriptionsCallback owner, Result2 result, List subscriptions) {
        this.owner = owner;
        this.result = result;
        this.subscriptions = subscriptions;
    }


    @Override
    public void run() {
        // The list is passed as received, null included.
        owner.listener.onSubscriptions(result, subscriptions);
    }
}
