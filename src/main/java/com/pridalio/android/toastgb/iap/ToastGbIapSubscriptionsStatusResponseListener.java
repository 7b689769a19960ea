package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 구독 상태 요청의 결과를 받습니다.
 */
public interface ToastGbIapSubscriptionsStatusResponseListener {

    /**
     * Statuses may be null, so check result before reading them.
     */
    void onSubscriptionsStatusResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result, @Nullable List<ToastGbIapSubscriptionStatus> statuses);
}
