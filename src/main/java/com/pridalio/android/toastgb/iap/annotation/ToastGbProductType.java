package com.pridalio.android.toastgb.iap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This enum represents the type of the in-app product.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ToastGbProductType {

    /**
     * Represents the product for consumption.
     */
    String CONSUMABLE = "CONSUMABLE";

    /**
     * Represents the product for non-consumption.
     */
    String NON_CONSUMABLE = "NON_CONSUMABLE";

    /**
     * Represents the product for auto-renewable subscription.
     */
    String AUTO_RENEWABLE = "AUTO_RENEWABLE";

    /**
     * Represents the product for non-renewable subscription.
     */
    String NON_RENEWABLE = "NON_RENEWABLE";

    /**
     * Represents the product for consumption within the auto-renewable subscription period.
     */
    String CONSUMABLE_AUTO_RENEWABLE = "CONSUMABLE_AUTO_RENEWABLE";

}
