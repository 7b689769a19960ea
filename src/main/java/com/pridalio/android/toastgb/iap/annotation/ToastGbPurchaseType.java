package com.pridalio.android.toastgb.iap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This enum represents the purchase type defined by store code.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ToastGbPurchaseType {

    /**
     * Represents the purchase type by promotion.
     */
    String PROMO = "Promo";

    /**
     * Represents the purchase type for testing.
     */
    String TEST = "Test";

}
