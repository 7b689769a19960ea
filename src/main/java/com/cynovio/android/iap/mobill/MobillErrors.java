/*
 * Creates the MobillException values used in this package. Two shared constants cover
 * product-detail failure and store code mismatch. Two helpers wrap a message and cause into an
 * error or a failure result.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

class MobillErrors {
    /**
     * A single instance created at class load is reused for every throw, so its stack trace points
     * at class initialization rather than the failing call.
     */
    static final MobillException PRODUCT_DETAILS_FAILED = new MobillException(MobillResults.PURCHASE_ERROR_NO_SERVICE);
    static final MobillException STORE_CODE_MISMATCH = new MobillException(MobillResults.PURCHASE_ERROR_INVALID_PACKAGE_NAME);

    static MobillException internalError(@Nullable String message, @Nullable Throwable cause) {
        return new MobillException(MobillResults.error(message, cause));
    }

    static MobillException networkError(@Nullable String message, @Nullable Throwable cause) {
        return new MobillException(MobillResults.failure(message, cause));
    }
}
