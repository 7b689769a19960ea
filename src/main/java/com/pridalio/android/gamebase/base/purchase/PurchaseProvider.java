/*
 * Holds store code constants and creates the Toast purchase adapter through
 * ToastPurchasableLoader, which builds it by reflection.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.GamebaseException2;

public class PurchaseProvider {

    public static class StoreCode {
        public static final String GOOGLE = "GG";
        public static final String ONESTORE = "ONESTORE";
        public static final String ONEMP = "ONEMP";
        public static final String AMAZON = "AMAZON";
        public static final String HUAWEI = "HUAWEI";
        public static final String GALAXY = "GALAXY";
        public static final String REDBEANCC = "REDBEANCC";
    }


    /**
     * Throws GamebaseException2 when the adapter cannot be created or creation returns null.
     */
    public static GamebaseToastPurchasable newToastPurchasable() throws GamebaseException2 {
        return ToastPurchasableLoader.loadToastPurchasable();
    }
}
