/*
 * Holds push type names and passes creation of a pushable for a given type to PushableFactory.
 */
package com.pridalio.android.gamebase.base.push;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException2;

public class PushProvider {

    public static class Type {
        public static final String NONE = "NONE";
        public static final String ADM = "ADM";
        public static final String FCM = "FCM";
    }

    /**
     * A GamebaseException2 from the factory reaches the caller.
     */
    public static GamebaseToastPushable newToastPushable(@NonNull final String pushType) throws GamebaseException2 {
        return PushableFactory.createPushable(pushType);
    }
}
