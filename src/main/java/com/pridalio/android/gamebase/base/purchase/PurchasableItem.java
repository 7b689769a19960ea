/*
 * Holds one store product's data, filled from JSON by from(). It returns null for null or empty
 * input and for any exception thrown while parsing.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.util.Strings;

public class PurchasableItem extends ValueObject {
    @NonNull
    public String marketItemId;

    @Nullable
    public String gamebaseProductId;

    @Deprecated
    @Nullable
    public String itemName;

    @Nullable
    public String localizedTitle;

    @Nullable
    public String localizedDescription;

    @Nullable
    public String localizedPrice;

    public float price;

    @Nullable
    public String currency;

    @NonNull
    public String productType;

    public long itemSeq;

    public boolean isActive;

    /**
     * Parse failures are swallowed here, so callers test for null instead of catching exceptions.
     */
    public static PurchasableItem from(@Nullable String gamebasePurchasableItemJson) {
        if (Strings.isNullOrEmpty(gamebasePurchasableItemJson)) {
            return null;
        }

        try {
            return ValueObject.fromJson(gamebasePurchasableItemJson, PurchasableItem.class);
        } catch (Exception e) {
            return null;
        }
    }
}
