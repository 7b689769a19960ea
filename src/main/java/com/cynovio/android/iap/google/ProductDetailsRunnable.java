/*
 * Unpacks the stored pair on the main thread and calls onProductDetails with the result and both
 * lists.
 */
package com.cynovio.android.iap.google;

import android.util.Pair;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Result2;

import java.util.List;

class ProductDetailsRunnable implements Runnable {
    final ProductDetailsCallback owner;
    final Pair pair;
    final Result2 result;

    ProductDetailsRunnable(ProductDetailsCallback owner, Pair pair, Result2 result) {
        this.owner = owner;
        this.pair = pair;
        this.result = result;
    }


    @Override
    public void run() {
        List<ProductDetails> productDetails = null;
        List<IapProduct> iapProducts = null;
        // A null pair gives null for both lists instead of an exception; otherwise first becomes
        // the ProductDetails list and second the IapProduct list.
        if (pair != null) {
            //noinspection unchecked
            productDetails = (List<ProductDetails>) pair.first;
            //noinspection unchecked
            iapProducts = (List<IapProduct>) pair.second;
        }
        owner.listener.onProductDetails(result, productDetails, iapProducts);
    }
}
