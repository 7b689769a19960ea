package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * This is the common callback interface for using for the other module of the Gamebase.
 *
 */
public interface GamebaseDataCallback<T> {
    /**
     * Callback to acquire data.
     * @param data              The result or null
     * @param gamebaseException The exception or null
     */
    void onCallback(T data, GamebaseException gamebaseException);

}
