package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 구매 목록 요청의 결과를 받습니다.
 */
public interface ToastGbIapPurchasesResponseListener {

    /**
     * Purchases may be null, so check result before reading them.
     */
    void onPurchasesResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result, @Nullable List<ToastGbIapPurchase> purchases);
}
