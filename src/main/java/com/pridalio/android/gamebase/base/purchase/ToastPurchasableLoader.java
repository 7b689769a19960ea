package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.GamebaseException2;
import com.pridalio.android.gamebase.base.ReflectionUtil;

/**
 * 토스트 결제를 수행할 수 있는 GamebaseToastPurchasable 인스턴스를 가져옵니다.
 *
 * {@link com.pridalio.android.gamebase.base.ReflectionUtil#createInstance(String)}를 이용하여 reflection 방식으로 처리합니다.
 *
 */
class ToastPurchasableLoader {


    // Try to construct a PurchaseIAPAdapter to check if toast sdk is available
    public static GamebaseToastPurchasable loadToastPurchasable() throws GamebaseException2 {
        // Loaded by name through reflection so this module needs no compile-time dependency on the
        // adapter.
        String adapter = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter";
        final GamebaseToastPurchasable object;
        try {
            object = (GamebaseToastPurchasable) ReflectionUtil.createInstance(adapter);
        } catch (Exception e) {
            throw new GamebaseException2("Not supported ToastIap : ", e);
        }
        // Guards a null result separately from a thrown failure; both are reported as unsupported.
        if (object == null) {
            throw new GamebaseException2("Not supported ToastIap");
        }

        return object;
    }
}
