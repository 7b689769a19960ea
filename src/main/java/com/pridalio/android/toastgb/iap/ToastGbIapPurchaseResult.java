package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 구매 하나의 결과와, 성공한 경우 그 구매 정보 입니다.
 */
public class ToastGbIapPurchaseResult extends ToastGbIapResult {

    @Nullable
    private final ToastGbIapPurchase purchase;

    /**
     * Code, message and cause are copied from result. The purchase is not checked against the
     * code, so a success may carry null.
     */
    public ToastGbIapPurchaseResult(@NonNull ToastGbIapResult result, @Nullable ToastGbIapPurchase purchase) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.purchase = purchase;
    }

    @Nullable
    public ToastGbIapPurchase getPurchase() {
        return purchase;
    }
}
