/*
 * Builds the POST request that verifies a purchase. The URL is the service URL plus
 * sdk/v2.1/verify/<store code>. The JSON body carries the product id, payment sequence, the
 * purchase data as receipt and the developer payload as signature, followed by any extra fields.
 * The transaction's extra params become HTTP headers through the Request superclass.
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
 * 구매하기를 진행한 상품의 검증을 위한 정보를 제공합니다.
 */
class VerifyRequest extends Request {

    private final URL url;
    private final String body;

    VerifyRequest(@NonNull URL serviceUrl,
                  @NonNull String appKey,
                  @NonNull String storeCode,
                  @NonNull TransactionRequest transactionRequest) throws MalformedURLException, JSONException {
        super(appKey, transactionRequest.getExtraParams());
        // appendPath percent-encodes the store code, so it always forms exactly one path segment
        // after verify.
        Uri uri = buildVerifyUri(serviceUrl, storeCode);
        url = new URL(uri.toString());
        body = buildBody(transactionRequest);
    }

    private static Uri buildVerifyUri(@NonNull URL serviceUrl, @NonNull String storeCode) {
        return Uri.parse(serviceUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("verify")
                .appendPath(storeCode)
                .build();
    }

    @NonNull
    private static String buildBody(@NonNull TransactionRequest transactionRequest) throws JSONException {
        // putOpt skips null values, so for example a null paymentSeq leaves that key out instead
        // of sending JSON null.
        JSONObject body = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", transactionRequest.getProductId())
                .putOpt("paymentSeq", transactionRequest.getPaymentSeq())
                .putOpt("receipt", transactionRequest.getPurchaseData())
                .putOpt("signature", transactionRequest.getDeveloperPayload());
        // Extras are put last, so an extra named "receipt" or "productId" overwrites the fixed
        // field, and a null extra value removes the key.
        Map<String, String> extras = transactionRequest.getExtras();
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
