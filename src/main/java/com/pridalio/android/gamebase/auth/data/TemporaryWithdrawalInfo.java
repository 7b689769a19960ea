package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * member.temporaryWithdrawal: the member asked to withdraw and may cancel until the grace period
 * ends.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    /**
     * A primitive, so an unset value reads as 0, never null.
     */
    long gracePeriodDate;

    /** Epoch milliseconds at which the withdrawal takes effect. */
    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
