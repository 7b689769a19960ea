/*
 * Describes a call to the active-purchase-list endpoint. The constructor derives the endpoint URL
 * from a base URL and builds the JSON body once, and the getters return those fixed values.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ActivePurchaseListRequest extends Request {
    private final URL url;
    private final String body;

    ActivePurchaseListRequest(@NonNull URL url, @NonNull String appKey, @NonNull OrdersRequest orderRequest)
            throws MalformedURLException, JSONException {
        super(appKey, orderRequest.getExtras());
        // Path segments go after any path the base URL already has, so a base path /api becomes
        // /api/sdk/v2.1/payments/activePurchaseList.
        Uri.Builder builder = Uri.parse(url.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payments")
                .appendPath("activePurchaseList");

        Uri uri = builder.build();
        this.url = new URL(uri.toString());
        this.body = buildBody(orderRequest);
    }


    private static @NonNull String buildBody(@NonNull OrdersRequest orderRequest)
            throws JSONException {
        // putOpt skips null values, so a null user ID leaves userKey out of the body instead of
        // failing.
        JSONObject object = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("userKey", orderRequest.getUserId());

        return object.toString();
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
