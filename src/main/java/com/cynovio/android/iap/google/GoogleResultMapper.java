package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.billing.BillingException;

/**
 * Maps Google billing results to IAP results.
 */
class GoogleResultMapper {
    /**
     * Returns the IapResult instance converted from the BillingResult instance.
     *
     * @param billingResult the result of Google BillingClient operation.
     * @return IapResult instance converted from the BillingResult instance.
     */
    static IapResult fromBillingResult(@NonNull BillingResult billingResult) {
        // Success also goes through this path, so every IapResult carries a BillingException as
        // its cause.
        return fromException(new BillingException(billingResult));
    }

    /**
     * Returns IapResult instance converted from the BillingException instance.
     *
     * @param exception BillingException instance to convert to IapResult.
     * @return IapResult
     */
    static IapResult fromException(@NonNull BillingException exception) {
        // The code is normalized but the message uses the raw code. An unknown code therefore
        // yields 9999 with "Unknown error." unless a debug message is present.
        int errorCode = exception.getResult().getResponseCode();
        String errorMessage = exception.getResult().getDebugMessage();
        return new IapResult(BillingResponseHelper.normalizeResponseCode(errorCode),
                BillingResponseHelper.getErrorMessage(errorCode, errorMessage),
                exception);
    }
}
