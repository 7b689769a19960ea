package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 상품 정보 요청의 결과를 받습니다: 구매할 수 있는 상품과 그 외의 상품.
 */
public interface ToastGbIapProductDetailsResponseListener {

    /**
     * storeCode and result are always given; either product list may be null.
     */
    void onProductDetailsResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result, @Nullable List<ToastGbIapProduct> products, @Nullable List<ToastGbIapProduct> invalidProducts);
}
