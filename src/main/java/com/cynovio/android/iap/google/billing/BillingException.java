package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * The {@link BillingApi} exception, when the {@code BillingResult} is not OK.
 */
public class BillingException extends Exception {

    private static final long serialVersionUID = -1035920662286062294L;

    /**
     * The full result is kept so callers can test the response code instead of parsing the
     * message.
     */
    private final BillingResult mResult;

    /**
     * Creates an instance {@link BillingException}.
     *
     * @param result the {@link BillingResult}
     */
    public BillingException(@NonNull BillingResult result) {
        // The message reads "code:debugMessage", for example "6:No response." for NO_RESPONSE.
        super(result.getResponseCode() + ":" + result.getDebugMessage());
        mResult = result;
    }

    /**
     * Gets {@link BillingResult}.
     *
     * @return The {@link BillingResult}
     */
    public BillingResult getResult() {
        return mResult;
    }

}
