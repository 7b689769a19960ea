/*
 * Reads price and currency from the payload itself. The same decoded JSON supplies priceMicros and
 * currency here and userSession.userId in ConsumableProduct, and any missing key throws
 * JSONException.
 */
package com.cynovio.android.iap.google.legacy;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The priced product payload.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
class PricedProduct extends ConsumableProduct {

    public PricedProduct(@NonNull String encodedPayload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    private PricedProduct(@NonNull JSONObject json) throws JSONException {
        super(json, json.getLong("priceMicros"), json.getString("currency"));
    }
}
