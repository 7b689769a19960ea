/*
 * Receives the outcome of the consumable-purchases task and delivers it, unchanged, to the
 * caller's PurchasesListener on the main thread through a ConsumablesRunnable.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.util.MainThread;

import java.util.List;

class ConsumablesCallback implements BiConsumer<Result2, List<Purchase>> {
    final BaseService.PurchasesListener listener;

    ConsumablesCallback(GoogleIapServiceImpl impl, BaseService.PurchasesListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Result2 result, List<Purchase> purchases) {
        deliverConsumables(result, purchases);
    }

    public void deliverConsumables(Result2 result, List<Purchase> purchases) {
        // Routing through MainThread keeps listener calls on the main thread, including when
        // execute reports featureNotSupported synchronously with a null list.
        MainThread.runOnMainThread(new ConsumablesRunnable(this, result, purchases));
    }
}
