/*
 * Subscription status for one purchase, parsed from JSON by from(). Like the receipt parser,
 * from() returns null for null, empty or unparsable input. Beside the receipt fields it carries
 * the store code and a status code with its description.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.util.Strings;

public class PurchasableSubscriptionStatus extends ValueObject implements PurchaseIdentifiable {
    @NonNull
    public String userId;
    @Nullable
    public String gamebaseProductId;
    @NonNull
    public String paymentSeq;
    @NonNull
    public String marketItemId;
    @NonNull
    public long itemSeq;
    @NonNull
    public String currency;
    /**
     * Boxed Float, so unboxing a null value throws NullPointerException.
     */
    @NonNull
    public Float price;
    @NonNull
    public String productType;
    /**
     * Unlike the primitive times in PurchasableReceipt, these are boxed and marked nullable, so
     * check for null before unboxing.
     */
    @Nullable
    public Long purchaseTime;
    @Nullable
    public Long expiryTime;
    @Nullable
    public String originalPaymentId;
    @Nullable
    public String paymentId;
    @NonNull
    public String purchaseToken;
    @Nullable
    public String payload;
    @NonNull
    public String storeCode;
    @Nullable
    public String purchaseType;
    public int statusCode;
    @NonNull
    public String statusDescription;

    /**
     * Any exception from ValueObject.fromJson is caught and turned into null.
     */
    public static PurchasableSubscriptionStatus from(@Nullable String gamebasePurchasableReceipt) {
        if (Strings.isNullOrEmpty(gamebasePurchasableReceipt)) {
            return null;
        }

        try {
            return ValueObject.fromJson(gamebasePurchasableReceipt, PurchasableSubscriptionStatus.class);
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
     * Changes this object in place, so other holders of it see the new id.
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
