/*
 * Creates the push adapter by class name through reflection, so the adapter class only has to be
 * present at run time.
 */
package com.pridalio.android.gamebase.base.push;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException2;

import java.lang.reflect.Constructor;

class PushableFactory {
    @SuppressWarnings("unchecked")
    public static GamebaseToastPushable createPushable(@NonNull final String type) throws GamebaseException2 {
        try {
            String pushName = "com.pridalio.android.gamebase.push.toastpush.PushAdapter";
            Class<GamebaseToastPushable> cls = (Class<GamebaseToastPushable>) Class.forName(pushName);
            // The adapter needs a public constructor taking one String, which receives type; a
            // missing class or constructor, or an exception from the constructor, is rethrown as
            // GamebaseException2.
            Constructor<GamebaseToastPushable> constructor = cls.getConstructor(new Class[] { String.class });
            return constructor.newInstance(new Object[] { type });
        } catch (final Exception e) {
            throw new GamebaseException2("Exception occurred from PushFactory.newToastPushable() : ", e);
        }
    }
}
