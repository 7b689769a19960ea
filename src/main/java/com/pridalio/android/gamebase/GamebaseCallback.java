package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Callback for APIs that return no data; the outcome is given only by the exception argument.
 */
public interface GamebaseCallback {

    /**
     * Called with the result of an API call.
     *
     * @param error the result of the call
     */
    void onCallback(GamebaseException error);
}
