/*
 * Describes a call to the purchase status change endpoint. Its URL comes from a base URL and its
 * JSON body from the consume request, both fixed once in the constructor.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeStatusRequest extends Request {
    private final URL url;
    private final String body;

    ChangeStatusRequest(@NonNull URL url, @NonNull String appKey,
                        @NonNull ConsumeRequest consumeRequest) throws MalformedURLException, JSONException {
        super(appKey, consumeRequest.getExtras());
        // Segments go after the base URL's existing path; the rebuilt string must parse as a URL,
        // or the constructor throws MalformedURLException.
        Uri.Builder builder = Uri.parse(url.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payments")
                .appendPath("change");

        Uri uri = builder.build();
        this.url = new URL(uri.toString());
        this.body = buildBody(consumeRequest);
    }


    private @NonNull String buildBody(@NonNull ConsumeRequest consumeRequest)
            throws JSONException {
        // putOpt leaves a null access token or status out of the body.
        JSONObject object = new JSONObject()
                .putOpt("accessToken", consumeRequest.getAccessToken())
                .putOpt("status", consumeRequest.getPurchaseStatus());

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
