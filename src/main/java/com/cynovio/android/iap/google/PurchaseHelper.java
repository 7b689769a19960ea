/*
 * Static helpers that connect Google billing objects to the IAP module. They copy SKU data into
 * ProductDetails, choose the SKU request type for a product type, and test or read fields of a
 * purchase.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.StoreUtils;
import com.cynovio.android.util.StringUtils;

import java.util.List;

public class PurchaseHelper {

    @NonNull
    public static ProductDetails convertProductDetails(
            @NonNull IapProduct product, @NonNull SkuDetails skuDetails) {

        // Starts from the module product and then sets the fields the store reports for the SKU.
        ProductDetails.Builder builder = new ProductDetails.Builder(product);

        builder.setProductId(skuDetails.getSku());
        builder.setProductTitle(skuDetails.getTitle());
        builder.setProductDescription(skuDetails.getDescription());
        // Price and priceAmountMicros come from the same micros value, so they always agree.
        builder.setPrice(StoreUtils.microsToAmount(skuDetails.getPriceAmountMicros()));
        builder.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
        builder.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
        // getPrice gives the store's formatted price text, which is kept apart from the numeric
        // amount.
        builder.setLocalizedPrice(skuDetails.getPrice());
        builder.setSubscriptionPeriod(skuDetails.getSubscriptionPeriod());
        builder.setFreeTrialPeriod(skuDetails.getFreeTrialPeriod());

        return builder.build();
    }

    @NonNull
    public static String getProductRequestType(@NonNull String productType) {
        // Names must match exactly. The three one-time types use the in-app request type, the two
        // renewable types use subscriptions, and anything else, such as "consumable", throws
        // IllegalArgumentException.
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return BillingClient.SkuType.INAPP;
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return BillingClient.SkuType.SUBS;
            default:
                break;
        }

        throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
    }

    public static boolean hasAccountId(@NonNull Purchase purchase) {
        return StringUtils.isNullOrEmpty(purchase.getOrderId());
    }

    public static boolean isPromo(@NonNull com.cynovio.android.iap.Purchase purchase) {
        // Compares the module purchase type with "Promo", ignoring case.
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    public static boolean isPurchased(@NonNull Purchase purchase) {
        // Only the PURCHASED state counts; a purchase in any other state returns false.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    @NonNull
    public static String getSingleProductId(@NonNull Purchase purchase) throws IapException {
        // Exactly one product ID is required. An empty list or a list such as [a, b] throws
        // IapException, and only a single-element list returns its ID.
        List<String> productIdList = purchase.getSkus();
        if (productIdList.isEmpty()) {
            throw IapExceptions.fromCode("The list of product IDs in the purchase object is empty.");
        }

        if (productIdList.size() > 1) {
            throw IapExceptions.fromCode("The purchase object must have only one product ID.");
        }

        return productIdList.get(0);
    }
}
