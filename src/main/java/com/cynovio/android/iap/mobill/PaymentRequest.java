/*
 * Builds the POST request that submits a completed store purchase to the payment endpoint. The URL
 * is the service URL plus sdk/v2.1/payment/<store code>. The JSON body carries product, price,
 * currency, user, country, the purchase data as receipt and the developer payload as signature,
 * followed by any extra fields. The extra headers go separately to the Request superclass for the
 * HTTP header map.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제하기를 진행하기 위한 정보를 제공합니다.
 */
class PaymentRequest extends Request {

    private final URL url;
    private final String body;

    PaymentRequest(@NonNull URL serviceUrl,
                   @NonNull String appKey,
                   @NonNull String storeCode,
                   @NonNull PurchaseParams purchaseParams) throws MalformedURLException, JSONException {
        super(appKey, purchaseParams.getExtraHeaders());
        // appendPath percent-encodes the store code, so a slash inside it stays within one path
        // segment instead of adding a new one.
        Uri uri = buildPaymentUri(serviceUrl, storeCode);
        url = new URL(uri.toString());
        body = buildBody(purchaseParams);
    }

    private static Uri buildPaymentUri(@NonNull URL serviceUrl, @NonNull String storeCode) {
        return Uri.parse(serviceUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payment")
                .appendPath(storeCode)
                .build();
    }

    private static @NonNull String buildBody(@NonNull PurchaseParams purchaseParams) throws JSONException {
        // putOpt drops null values, so any parameter returned as null is left out of the body
        // entirely.
        JSONObject body = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", purchaseParams.getProductId())
                .putOpt("price", purchaseParams.getPrice())
                .putOpt("currency", purchaseParams.getCurrency())
                .putOpt("userKey", purchaseParams.getUserId())
                .putOpt("location", purchaseParams.getCountryCode())
                .putOpt("receipt", purchaseParams.getPurchaseData())
                .putOpt("signature", purchaseParams.getDeveloperPayload());
        // Extras are written after the fixed fields using put. An extra named like a fixed key,
        // for example "price", overwrites that field. An extra with a null value removes the key.
        Map<String, String> extras = purchaseParams.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                body.put(key, extras.get(key));
            }
        }
        return body.toString();
    }

    @Override
    public @Nullable String getBody() {
        return body;
    }

    @Override
    public @NonNull URL getUrl() {
        return url;
    }
}
