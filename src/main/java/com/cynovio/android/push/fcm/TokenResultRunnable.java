/*
 * Turns a TokenResult into a PushError and a token for the stored TokenCallback: a failure becomes
 * error code 101 with a null token, and a success passes PushError.success() with the token.
 */
package com.cynovio.android.push.fcm;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.PushError;

class TokenResultRunnable implements Runnable {
    final TokenRequestCallback requestCallback;
    final TokenProvider.TokenResult result;

    TokenResultRunnable(TokenRequestCallback requestCallback, TokenProvider.TokenResult result) {
        this.requestCallback = requestCallback;
        this.result = result;
    }

    @Override
    public void run() {
        if (!result.isSuccessful()) {
            Exception exception = result.getException();
            // The exception message is appended when present, and the exception is also logged;
            // for an exception with message "timeout", the text becomes "Fail to get a token
            // caused by timeout".
            String message = "Fail to get a token";
            if (exception != null) {
                message += String.format(" caused by %s", exception.getMessage());
            }
            Logger2.logErrorWithCause(FirebasePushService.TAG, message, exception);
            requestCallback.callback.onResult(new PushError(101, message, exception), null);
            return;
        }

        String token = result.getToken();
        PushError error = token != null ? PushError.success(): new PushError(101, "Fail to get a token (token is null)");
        requestCallback.callback.onResult(error, token);
    }
}
