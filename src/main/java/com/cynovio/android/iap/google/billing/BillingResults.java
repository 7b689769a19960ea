/*
 * Predefined BillingResult values built with BillingHelper.createResult. SUCCESS carries code 0,
 * the only code BillingHelper.isSuccess accepts, so every other constant here counts as a failure
 * when checked.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Predefined {@link BillingResult}s.
 */
@SuppressWarnings("unused")
public final class BillingResults {

    public static final BillingResult SUCCESS = BillingHelper.createResult(
            0,
            "Success.");

    public static final BillingResult BILLING_CLIENT_NULL;

    public static final BillingResult NO_RESPONSE;

    public static final BillingResult NO_DATA;

    public static final BillingResult ERROR;

    static {
        BillingHelper.createResult(
                1,
                "User canceled.");

        BILLING_CLIENT_NULL = BillingHelper.createResult(
                5,
                "Billing client can't be null.");

        // NO_RESPONSE, NO_DATA and ERROR share the same response code, so they can be told apart
        // only by their debug message.
        NO_RESPONSE = BillingHelper.createResult(
                6,
                "No response.");

        NO_DATA = BillingHelper.createResult(
                6,
                "No data.");

        ERROR = BillingHelper.createResult(
                6,
                "Error.");
    }
}
