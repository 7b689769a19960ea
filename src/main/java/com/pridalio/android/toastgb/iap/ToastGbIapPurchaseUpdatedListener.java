package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * 요청을 기다리는 곳이 없는 구매 결과를 하나씩 받습니다.
 */
public interface ToastGbIapPurchaseUpdatedListener {

    /**
     * Each result carries its own code, separate from other purchases.
     */
    void onPurchaseUpdated(@NonNull String storeCode, @NonNull ToastGbIapPurchaseResult result);
}
