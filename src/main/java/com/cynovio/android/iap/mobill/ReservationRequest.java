/*
 * Builds the POST request that reserves a payment before it is made. The URL is the service URL
 * plus sdk/v2.1/reserve/<store code>. The JSON body holds the user, price, currency, product,
 * country and extra payload, followed by any extra fields. The request's extra params become
 * additional HTTP headers through the Request superclass.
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
 * 결제 예약을 요청하기 위한 정보를 제공합니다.
 */
class ReservationRequest extends Request {

    private final @NonNull
    URL url;
    private final @NonNull
    String body;

    ReservationRequest(@NonNull URL serviceUrl,
                       @NonNull String appKey,
                       @NonNull String storeCode,
                       @NonNull PurchaseRequest request) throws MalformedURLException, JSONException {
        // The extra params feed the header map in Request, not the body; body fields come from
        // getExtras below.
        super(appKey, request.getExtraParams());
        Uri uri = Uri.parse(serviceUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("reserve")
                .appendPath(storeCode)
                .build();
        // appendPath percent-encodes the store code, keeping it as a single path segment.
        this.url = new URL(uri.toString());
        body = buildBody(request);
    }

    private static @NonNull String buildBody(@NonNull PurchaseRequest request) throws JSONException {
        JSONObject body = new JSONObject();
        // putOpt skips null values, so any parameter returned as null is omitted from the JSON.
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", request.getUserId());
        body.putOpt("price", request.getPrice());
        body.putOpt("currency", request.getCurrencyCode());
        body.putOpt("productId", request.getProductId());
        body.putOpt("location", request.getCountryCode());
        // The extra payload is sent under developerPayload here, whereas PaymentRequest and
        // VerifyRequest send a developer payload under signature.
        body.putOpt("developerPayload", request.getExtraPayload());
        // Extras are put after the fixed fields, so an extra such as "price" replaces the fixed
        // value, and a null extra value removes that key.
        Map<String, String> extras = request.getExtras();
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
