/*
 * Reads a purchase record's product, market item and user ids, and replaces its product and user
 * ids.
 */
package com.pridalio.android.gamebase.base.purchase;

public interface PurchaseIdentifiable {
    String getGamebaseProductId();
    String getMarketItemId();
    String getUserId();
    void setGamebaseProductId(String gamebaseProductId);
    void setUserId(String userId);
}
