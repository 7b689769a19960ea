package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.google.billing.BillingException;

/**
 * Maps Google billing results to IAP results.
 */
class GoogleResultMapper {
    /**
     * Returns the Result2 instance converted from the BillingResult instance.
     *
     * @param billingResult the result of Google BillingClient operation.
     * @return Result2 instance converted from the BillingResult instance.
     */
    static Result2 fromBillingResult(@NonNull BillingResult billingResult) {
        // Success also goes through this path, so every Result2 carries a BillingException as
        // its cause.
        return fromException(new BillingException(billingResult));
    }

    /**
     * Returns Result2 instance converted from the BillingException instance.
     *
     * @param exception BillingException instance to convert to Result2.
     * @return Result2
     */
    static Result2 fromException(@NonNull BillingException exception) {
        // The code is normalized but the message uses the raw code. An unknown code therefore
        // yields 9999 with "Unknown error." unless a debug message is present.
        int errorCode = exception.getResult().getResponseCode();
        String errorMessage = exception.getResult().getDebugMessage();
        return new Result2(BillingResponseHelper.normalizeResponseCode(errorCode),
                BillingResponseHelper.getErrorMessage(errorCode, errorMessage),
                exception);
    }
}
