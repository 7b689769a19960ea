/*
 * Receives the outcome of the subscription-status task and delivers the result and ProductDetail
 * list, unchanged, to a SubscriptionsListener on the main thread through a SubscriptionsRunnable.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.util.MainThread;

import java.util.List;

class SubscriptionsCallback implements BiConsumer<Result2, List<ProductDetail>> {
    final BaseService.SubscriptionsListener listener;

    SubscriptionsCallback(GoogleIapServiceImpl impl, BaseService.SubscriptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Result2 result, List<ProductDetail> productDetails) {
        deliverSubscriptions(result, productDetails);
    }

    public void deliverSubscriptions(Result2 result, List<ProductDetail> productDetails) {
        // Routing through MainThread keeps listener calls on the main thread, including when
        // execute reports featureNotSupported synchronously with a null list.
        MainThread.runOnMainThread(new SubscriptionsRunnable(this, result, productDetails));
    }
}
