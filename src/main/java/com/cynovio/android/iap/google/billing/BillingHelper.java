package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * The helper for {@link BillingResult}.
 */
public class BillingHelper {

    /**
     * Used to build the fixed results in BillingResults.
     */
    static BillingResult createResult(int responseCode, @NonNull String message) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(responseCode);
        builder.setDebugMessage(message);
        return builder.build();
    }

    /**
     * The {@code BillingResult} is OK.
     *
     * @param result the {@code BillingResult}
     * @return {@code true}: The {@code BillingResult} is OK, {@code false}: The {@code BillingResult} is not OK.
     */
    public static boolean isSuccess(@NonNull BillingResult result) {
        // Only code 0, which is BillingResponseCode.OK in the Play Billing Library, counts as
        // success. Every other code is a failure.
        return result.getResponseCode() == 0;
    }

    /**
     * The {@code BillingResult} is not OK.
     *
     * @param result the {@code BillingResult}
     * @return {@code true}: The {@code BillingResult} is not OK, {@code false}: The {@code BillingResult} is OK.
     */
    public static boolean isFailure(@NonNull BillingResult result) {
        return !isSuccess(result);
    }
}
