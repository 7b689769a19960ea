/*
 * Bridges a TokenProvider result to the app's TokenCallback by wrapping it in a
 * TokenResultRunnable and posting that through MainThread.runOnMainThread.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.cynovio.android.push.TokenCallback;
import com.cynovio.android.util.MainThread;

class TokenRequestCallback implements TokenProvider.TokenListener {
    final TokenCallback callback;

    TokenRequestCallback(FirebasePushService service, TokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTokenResult(@NonNull TokenProvider.TokenResult result) {
        MainThread.runOnMainThread(new TokenResultRunnable(this, result));
    }
}
