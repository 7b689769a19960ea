/*
 * Turns a Base64-encoded JSON payload into a consumable purchase payload. The JSON is decoded,
 * userSession.userId is read from it, and that id is passed with the given price in micros and
 * currency to UnreservedPurchasePayload under the type CONSUMABLE.
 */
package com.cynovio.android.iap.google.legacy;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.UnreservedPurchasePayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consumable product payload.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
class ConsumableProduct extends UnreservedPurchasePayload {

    ConsumableProduct(@NonNull String encodedPayload, long priceMicros, @NonNull String currency) throws JSONException {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        // Decoded text that is not a JSON object throws JSONException.
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))), priceMicros, currency);
    }

    ConsumableProduct(@NonNull JSONObject json, long priceMicros, @NonNull String currency) throws JSONException {
        // getJSONObject throws JSONException when userSession is missing or is not an object, so
        // no payload is built.
        this(priceMicros, currency, new UserSession(json.getJSONObject("userSession")));
    }

    private ConsumableProduct(long priceMicros, @NonNull String currency, @NonNull UserSession session) {
        super("CONSUMABLE", priceMicros, currency, session.getUserId());
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static class UserSession {

        @NonNull
        private final String userId;

        UserSession(@NonNull JSONObject json) throws JSONException {
            this.userId = json.getString("userId");
        }

        @NonNull
        String getUserId() {
            return userId;
        }
    }
}
