/*
 * Extends Result2 with the purchase a purchase flow produced, if any. The public constructors copy
 * code, message and cause from an existing Result2 or from an IapException's result, and the
 * single-argument forms leave the purchase null.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PurchaseResult extends Result2 {
    @Nullable
    private final Purchase purchase;

    PurchaseResult(int code, @NonNull String message, @Nullable Throwable cause, @Nullable Purchase purchase) {
        super(code, message, cause);
        this.purchase = purchase;
    }

    @Nullable
    public Purchase getPurchase() {
        return purchase;
    }

    public PurchaseResult(@NonNull Result2 result, @Nullable Purchase purchase) {
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    public PurchaseResult(@NonNull Result2 result) {
        this(result, null);
    }

    public PurchaseResult(@NonNull IapException exception) {
        this(exception.getResult());
    }
}
