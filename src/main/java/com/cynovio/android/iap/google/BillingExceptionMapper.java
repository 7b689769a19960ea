/*
 * Wraps a billing-library failure in an IapException whose result carries the response code and
 * message normalized by GoogleResultMapper.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;

public class BillingExceptionMapper {
    static IapException toIapException(@NonNull BillingException exception) {
        return new IapException(GoogleResultMapper.fromException(exception));
    }
}
