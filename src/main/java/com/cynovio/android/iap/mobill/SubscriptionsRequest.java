/*
 * Builds the POST request that lists a user's subscriptions. Unlike the store-specific requests,
 * the URL has no store code: it is the service URL plus sdk/v2.1/payments/userSubscriptions. The
 * body holds the fixed user channel, the user id and whether expired subscriptions are included.
 * Extras go to the superclass as headers.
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
 * 구독중인 유저 정보를 조회하기 위한 정보를 제공합니다.
 */
class SubscriptionsRequest extends Request {

    private final URL url;
    private final String body;

    SubscriptionsRequest(@NonNull URL serviceUrl,
                         @NonNull String appKey,
                         @NonNull ProductsRequest request) throws MalformedURLException, JSONException {
        super(appKey, request.getExtras());
        Uri uri = Uri.parse(serviceUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payments")
                .appendPath("userSubscriptions")
                .build();
        url = new URL(uri.toString());
        body = buildBody(request);
    }

    private static @NonNull String buildBody(@NonNull ProductsRequest request) throws JSONException {
        JSONObject body = new JSONObject();
        body.putOpt("userChannel", "GF");
        // A null user id is dropped by putOpt, so userKey is absent from the body rather than JSON
        // null.
        body.putOpt("userKey", request.getUserId());
        // The flag from isIncludeExpiredSubscriptions is sent as includeExpired, telling the
        // server whether to return expired subscriptions as well.
        body.putOpt("includeExpired", request.isIncludeExpiredSubscriptions());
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
