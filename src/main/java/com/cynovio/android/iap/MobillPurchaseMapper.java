/*
 * Converts a store purchase record into a Purchase, checking required fields first and then
 * copying every field through Purchase.Builder. Failures surface only as IapException: missing
 * fields throw the shared IapExceptions constants, and a JSONException raised during the copy is
 * wrapped by IapExceptions.fromNetworkError.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.util.StringUtils;

import org.json.JSONException;

public class MobillPurchaseMapper {

    @NonNull
    public static Purchase fromMobillPurchase(@NonNull MobillPurchase mobillPurchase) throws IapException {
        String storeCode = mobillPurchase.getMarketId();
        String paymentId = mobillPurchase.getPaymentId();
        String paymentSequence = mobillPurchase.getPaymentSeq();
        String productId = mobillPurchase.getProductId();
        String productSequence = mobillPurchase.getProductSeq();
        String productType = mobillPurchase.getProductType();
        String userId = mobillPurchase.getUserId();
        String priceCurrencyCode = mobillPurchase.getCurrency();
        String accessToken = mobillPurchase.getAccessToken();

        // Checks run in this order and the first failure wins; paymentId is read but never checked
        // here, so it may be null, which Purchase allows.
        if (StringUtils.isNullOrEmpty(storeCode)) {
            throw IapExceptions.storeCodeEmpty;
        }

        if (StringUtils.isNullOrEmpty(paymentSequence)) {
            throw IapExceptions.paymentSequenceEmpty;
        }

        if (StringUtils.isNullOrEmpty(productId)) {
            throw IapExceptions.productIdEmpty;
        }

        if (StringUtils.isNullOrEmpty(productSequence)) {
            throw IapExceptions.productSequenceEmpty;
        }

        if (StringUtils.isNullOrEmpty(productType)) {
            throw IapExceptions.productTypeEmpty;
        }

        if (StringUtils.isNullOrEmpty(userId)) {
            throw IapExceptions.userIdEmpty;
        }

        // Currency code and access token are only tested for null here, so an empty string passes
        // this mapper and reaches the checkNotNullOrEmpty calls in the Purchase constructor.
        if (priceCurrencyCode == null) {
            throw IapExceptions.priceCurrencyCodeNull;
        }

        if (accessToken == null) {
            throw IapExceptions.accessTokenEmpty;
        }

        // Some call inside this block can throw the checked JSONException, since Java only allows
        // catching it then; it is reported through fromNetworkError rather than as a field error.
        try {
            Purchase.Builder builder = Purchase.newBuilder();
            builder.setStoreCode(storeCode);
            builder.setPaymentId(paymentId);
            builder.setOriginalPaymentId(mobillPurchase.getOriginalPaymentId());
            builder.setLinkedPaymentId(mobillPurchase.getLinkedPaymentId());
            builder.setPaymentSequence(paymentSequence);
            builder.setProductId(productId);
            builder.setProductSequence(productSequence);
            builder.setProductType(productType);
            builder.setUserId(userId);
            builder.setPrice(mobillPurchase.getPrice());
            builder.setPriceCurrencyCode(priceCurrencyCode);
            builder.setAccessToken(accessToken);
            builder.setPurchaseType(mobillPurchase.getSpecialPurchaseType());
            // The builder's time setters take primitives, so after these calls both times are
            // non-null and the 0 default in Purchase.getPurchaseTime and getExpiryTime does not
            // apply.
            builder.setPurchaseTime(mobillPurchase.getPurchaseTimeMillis());
            builder.setExpiryTime(mobillPurchase.getExpiryTimeMillis());
            builder.setDeveloperPayload(mobillPurchase.getDeveloperPayload());
            builder.setExtras(mobillPurchase.getExtras());
            return builder.build();
        } catch (JSONException e) {
            throw IapExceptions.fromNetworkError(e);
        }
    }
}
