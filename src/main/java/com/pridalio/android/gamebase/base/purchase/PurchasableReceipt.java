/*
 * Purchase receipt data parsed from JSON through ValueObject.fromJson. Null, empty or unparsable
 * input gives null instead of an exception. Through PurchaseIdentifiable it exposes the user,
 * market item and product ids, and its setters let other code fill in the user and product id
 * after parsing.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.util.Strings;

public class PurchasableReceipt extends ValueObject implements PurchaseIdentifiable {
    @NonNull
    public String userId;
    @Nullable
    public String gamebaseProductId;
    @NonNull
    public String marketItemId;
    @NonNull
    public String paymentSeq;
    public long itemSeq;
    @NonNull
    public String currency;
    public float price;
    @NonNull
    public String productType;
    @Nullable
    public String paymentId;
    @Nullable
    public String purchaseToken;
    public long purchaseTime;
    @Nullable
    public String payload;
    public long expiryTime;
    @Nullable
    public String originalPaymentId;
    @Nullable
    public String purchaseType;

    /**
     * Any exception thrown during parsing, not only malformed JSON, makes this return null.
     */
    public static PurchasableReceipt from(@Nullable String gamebasePurchasableReceiptJson) {
        if (Strings.isNullOrEmpty(gamebasePurchasableReceiptJson)) {
            return null;
        }

        try {
            return ValueObject.fromJson(gamebasePurchasableReceiptJson, PurchasableReceipt.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getGamebaseProductId() {
        return this.gamebaseProductId;
    }

    @Override
    public String getMarketItemId() {
        return this.marketItemId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    /**
     * Changes this receipt in place, so every holder of the reference sees the new id.
     */
    @Override
    public void setGamebaseProductId(String gamebaseProductId) {
        this.gamebaseProductId = gamebaseProductId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
