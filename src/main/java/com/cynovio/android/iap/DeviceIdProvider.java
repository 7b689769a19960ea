package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * Product kind checks for the purchase flow, by the product type the billing server gives.
 */
public class DeviceIdProvider {

    /**
     * One-time products: those Google Play sells as in-app items.
     */
    public static boolean isInAppProduct(@NonNull IapProduct product) {
        // The match is exact and case-sensitive. A null type is false for all three checks, and no
        // type passes more than one.
        String type = product.getProductType();
        return "CONSUMABLE".equals(type) || "NON_CONSUMABLE".equals(type) || "NON_RENEWABLE".equals(type);
    }

    public static boolean isSubscriptionProduct(@NonNull IapProduct product) {
        return "AUTO_RENEWABLE".equals(product.getProductType());
    }

    public static boolean isConsumableSubscriptionProduct(@NonNull IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equals(product.getProductType());
    }
}
