package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * An exception class that occurs when using IAP module.
 *
 * @see IapExceptions Error code constants
 */
@SuppressWarnings("unused")
public class IapException extends Exception {
    private static final long serialVersionUID = -5986015274432632336L;

    private final Result2 mResult;

    public IapException(@NonNull Result2 result) {
        // The message is the result code and the result message joined by a colon. The result's
        // cause becomes the exception cause.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * Gets result object.
     *
     * @return Result object.
     */
    public @NonNull Result2 getResult() {
        return mResult;
    }
}
