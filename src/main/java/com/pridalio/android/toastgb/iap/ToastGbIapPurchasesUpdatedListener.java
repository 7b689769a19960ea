package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 스토어의 구매 결과 목록을 받습니다. 목록은 변경할 수 있어야 합니다.
 */
public interface ToastGbIapPurchasesUpdatedListener {

    /**
     * Each entry has its own code, so one list can mix outcomes.
     */
    void onPurchasesUpdated(@NonNull String storeCode, @NonNull List<ToastGbIapPurchaseResult> results);
}
