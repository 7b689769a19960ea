/*
 * Builds the product-list query URL: the service URL plus sdk/v2.1/products/<store code>, with a
 * target query parameter. It extends BaseRequest, which receives the app key and query extras;
 * this class only contributes the URL.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 상품 상세 정보를 조회하기 위한 정보를 제공합니다.
 */
class ProductDetailsRequest extends BaseRequest {

    private final URL url;

    ProductDetailsRequest(@NonNull URL serviceUrl,
                          @NonNull String appKey,
                          @NonNull String storeCode,
                          @NonNull ProductsQuery query) throws MalformedURLException {
        super(appKey, query.getExtras());
        Uri uri = Uri.parse(serviceUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("products")
                .appendPath(storeCode)
                .appendQueryParameter("target", query.isActivated() ? "USE" : "ALL")
                .build();
        url = new URL(uri.toString());
    }

    @Override
    public @NonNull URL getUrl() {
        return url;
    }
}
