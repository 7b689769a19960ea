/*
 * Receives the product-details task's pair of a ProductDetails list and an IapProduct list and,
 * together with the result, forwards it to a ProductDetailsListener on the main thread through a
 * ProductDetailsRunnable.
 */
package com.cynovio.android.iap.google;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.util.MainThread;

import java.util.List;

class ProductDetailsCallback implements
        BiConsumer<Result2, Pair<List<ProductDetails>, List<IapProduct>>> {
    final BaseService.ProductDetailsListener listener;

    ProductDetailsCallback(GoogleIapServiceImpl impl, BaseService.ProductDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(@NonNull Result2 result, @Nullable Pair<List<ProductDetails>, List<IapProduct>> data) {
        deliverProductDetails(result, data);
    }

    public void deliverProductDetails(@NonNull Result2 result, @Nullable Pair<List<ProductDetails>, List<IapProduct>> data) {
        // ProductDetailsRunnable takes the pair before the result, the reverse of this method's
        // parameter order; a null pair, as from execute's featureNotSupported path, is passed on
        // and split there.
        MainThread.runOnMainThread(new ProductDetailsRunnable(this, data, result));
    }
}
