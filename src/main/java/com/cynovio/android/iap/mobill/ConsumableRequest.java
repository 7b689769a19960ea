/*
 * Builds the POST request that lists a user's unconsumed purchases. The constructor appends the
 * fixed path sdk/v2.1/payments/consumable to the service URL. It serializes the store code, a
 * fixed user channel and the user id into a JSON body. Both are computed once and then only
 * returned by getUrl and getBody. The Request superclass turns the app key and the order request's
 * extras into the HTTP headers and signature.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 미소비(unconsumed) 상품을 조회하기 위한 정보를 제공합니다.
 */
class ConsumableRequest extends Request {

    private final URL url;
    private final String body;

    ConsumableRequest(@NonNull URL serviceUrl,
                      @NonNull String appKey,
                      @NonNull String storeCode,
                      @NonNull OrderRequest request) throws MalformedURLException, JSONException {
        super(appKey, request.getExtras());
        // Uri.Builder appends each segment after the existing path, so a service URL ending in
        // /base becomes /base/sdk/v2.1/payments/consumable.
        Uri uri = Uri.parse(serviceUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payments")
                .appendPath("consumable")
                .build();
        url = new URL(uri.toString());
        body = buildBody(storeCode, request);
    }

    private static @NonNull String buildBody(@NonNull String storeCode, @NonNull OrderRequest request) throws JSONException {
        JSONObject body = new JSONObject();
        // putOpt skips null values, so a null store code or user id leaves that key out of the
        // body instead of writing JSON null.
        body.putOpt("marketId", storeCode);
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", request.getUserId());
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
