/*
 * Settings holder for the purchase module: app id, zone type, app key, user, debug flag and store
 * code.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

public class PurchaseConfiguration extends ValueObject {
    public long appId;
    public String zoneType;
    public String appKey;
    public String userId;
    public boolean debugMode;
    public String storeCode;
}
