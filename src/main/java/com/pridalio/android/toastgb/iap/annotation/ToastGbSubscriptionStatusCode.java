package com.pridalio.android.toastgb.iap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This enum represents the subscription status code.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ToastGbSubscriptionStatusCode {

    /**
     * Active subscription.
     */
    int ACTIVE = 0;

    /**
     * Canceled subscription.
     */
    int CANCELED = 3;

    /**
     * Subscription on hold.
     */
    int ON_HOLD = 5;

    /**
     * Subscription in grace period.
     */
    int IN_GRACE_PERIOD = 6;

    /**
     * Paused subscription.
     */
    int PAUSED = 10;

    /**
     * Expired subscription.
     */
    int EXPIRED = 13;

    /**
     * Revoked subscription.
     */
    int REVOKED = 12;

    /**
     * Unknown.
     */
    int UNKNOWN = 9999;

}
