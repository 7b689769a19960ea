/*
 * Turns a ProductData record into a ProductDetail. It first rejects records that lack a required
 * field, each with its own IapException. It then copies every field into the builder and derives a
 * numeric status code from the textual reference status.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.ProductData;
import com.cynovio.android.util.StringUtils;

import org.json.JSONException;

public class ProductDetailConverter {

    /**
     * Optional fields such as paymentId, originalPaymentId, purchase type and developer payload
     * are copied even when null; only the fields checked below stop the conversion.
     */
    @NonNull
    public static ProductDetail toSubscriptionStatus(@NonNull ProductData data) throws IapException {
        String storeCode = data.getMarketId();
        String paymentId = data.getPaymentId();
        String paymentSequence = data.getPaymentSeq();

        String productId = data.getProductId();
        String productSeq = data.getProductSeq();
        String productType = data.getProductType();

        String userId = data.getUserId();
        String priceCurrencyCode = data.getCurrency();
        String accessToken = data.getAccessToken();

        // Checks run in this order, so a record missing both storeCode and userId reports
        // storeCodeEmpty.
        if (StringUtils.isNullOrEmpty(storeCode)) {
            throw IapExceptions.storeCodeEmpty;
        }
        if (StringUtils.isNullOrEmpty(paymentSequence)) {
            throw IapExceptions.paymentSequenceEmpty;
        }
        if (StringUtils.isNullOrEmpty(productId)) {
            throw IapExceptions.productIdEmpty;
        }
        if (StringUtils.isNullOrEmpty(productSeq)) {
            throw IapExceptions.productSequenceEmpty;
        }
        if (StringUtils.isNullOrEmpty(productType)) {
            throw IapExceptions.productTypeEmpty;
        }
        if (StringUtils.isNullOrEmpty(userId)) {
            throw IapExceptions.userIdEmpty;
        }
        // Currency code and access token are rejected only when null; an empty string passes this
        // stage.
        if (priceCurrencyCode == null) {
            throw IapExceptions.priceCurrencyCodeNull;
        }
        if (accessToken == null) {
            throw IapExceptions.accessTokenEmpty;
        }

        try {
            ProductDetail.SubscriptionStatusBuilder builder = ProductDetail.builder();
            builder.setStoreCode(storeCode);

            builder.setPaymentId(paymentId);
            builder.setOriginalPaymentId(data.getOriginalPaymentId());
            builder.setPaymentSequence(paymentSequence);

            builder.setProductId(productId);
            builder.setProductSeq(productSeq);
            builder.setProductType(productType);

            builder.setUserId(userId);
            builder.setPrice(data.getPrice());
            builder.setPriceCurrencyCode(priceCurrencyCode);

            builder.setAccessToken(accessToken);
            builder.setPurchaseType(data.getSpecialPurchaseType());

            // Both times pass through unchanged as epoch millis.
            builder.setPurchaseTime(data.getPurchaseTimeMillis());
            builder.setExpiryTime(data.getExpiryTimeMillis());
            builder.setDeveloperPayload(data.getDeveloperPayload());

            // The raw status string is kept as the description while toStatusCode derives the
            // number, e.g. "PAUSED" gives statusCode 10 with description "PAUSED".
            builder.setStatusCode(toStatusCode(data.getReferenceStatus()));
            builder.setStatusDescription(data.getReferenceStatus());

            builder.setExtraParams(data.getExtraFields());

            return builder.build();
        } catch (JSONException e) {
            throw IapExceptions.fromNetworkError(e);
        }
    }

    // 9999 is used for a missing, pending or unrecognized status.
    private static int toStatusCode(@Nullable String status) {
        // A switch on a null String would throw NullPointerException, so null is handled before
        // the switch.
        if (status == null) {
            return 9999;
        }

        // Matching is exact and case-sensitive, so "renewed" falls to the default branch.
        switch (status) {
            // All six labels from RESTARTED to PAUSE_SCHEDULED fall through to 0, the success code
            // in ProductDetail's status contract.
            case "RESTARTED":
            case "RENEWED":
            case "REPURCHASED":

            case "PURCHASED":
            case "RECOVERED":
            case "PAUSE_SCHEDULED":
                return 0;

            // Each remaining known status has its own code, e.g. "ON_HOLD" is 5 and "EXPIRED" is
            // 13.
            case "ON_HOLD":
                return 5;
            case "PAUSED":
                return 10;
            case "IN_GRACE":
                return 6;
            case "CANCELED_SUBSCRIPTION":
                return 3;
            case "EXPIRED":
                return 13;
            case "REVOKED":
                return 12;
            case "PENDING":
            default:
                return 9999;
        }
    }
}
