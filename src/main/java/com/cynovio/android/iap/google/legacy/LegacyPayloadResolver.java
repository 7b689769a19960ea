package com.cynovio.android.iap.google.legacy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.PurchasePayload;

import org.json.JSONException;

/**
 * Restores the payment data that legacy purchases carry in their developer payload.
 */
public class LegacyPayloadResolver {

    /**
     * Returns the payload of a legacy purchase that holds its own price and currency, or null
     * when the developer payload is not one.
     */
    @Nullable
    public static PurchasePayload find(@NonNull Purchase purchase) {
        // Only JSONException and IllegalArgumentException become null; any other exception from
        // parsing reaches the caller.
        try {
            return new PricedProduct(purchase.getDeveloperPayload());
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the payload of a legacy consumable purchase at the given price, or null when the
     * developer payload is not one.
     */
    @Nullable
    public static PurchasePayload create(@NonNull Purchase purchase, long priceAmountMicros,
                                         @NonNull String priceCurrencyCode) {
        // The same two exceptions become null here, so a payload of the wrong form gives null
        // rather than an error.
        try {
            return new ConsumableProduct(purchase.getDeveloperPayload(), priceAmountMicros, priceCurrencyCode);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
