package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

class MobillErrors {
    /**
     * These are shared instances, so each stack trace is recorded once when this class loads, not
     * where the error is thrown.
     */
    static final MobillException DEFAULT_ERROR = new MobillException(MobillResults.APP_DISABLED);
    static final MobillException UNKNOWN_ERROR = new MobillException(MobillResults.INVALID_PACKAGE_NAME);

    static MobillException createError(@Nullable String message, @Nullable Throwable cause) {
        return new MobillException(MobillResults.error(message, cause));
    }

    static MobillException createUnknownError(@Nullable String message, @Nullable Throwable cause) {
        return new MobillException(MobillResults.failure(message, cause));
    }
}
