package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 구매 요청의 결과를 받습니다.
 */
public interface ToastGbIapPurchaseResponseListener {

    /**
     * Purchase may be null, so check result before reading it.
     */
    void onPurchaseResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result, @Nullable ToastGbIapPurchase purchase);
}
