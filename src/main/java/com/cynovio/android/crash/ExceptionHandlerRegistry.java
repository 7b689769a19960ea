/*
 * Contract for installing a handler that passes uncaught exceptions to one callback given at
 * registration.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;

public interface ExceptionHandlerRegistry {
    interface ExceptionCallback {
        void onException(@NonNull Throwable throwable);
    }

    void register(@NonNull ExceptionCallback callback);
}
