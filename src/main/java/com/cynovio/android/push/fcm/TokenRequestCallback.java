package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushTokenCallback;
import com.cynovio.android.util.ThreadUtils;

/**
 * The service argument is accepted but not stored.
 */
class TokenRequestCallback implements TokenProvider.TokenListener {
    final PushTokenCallback callback;

    TokenRequestCallback(FirebasePushService service, PushTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTokenResult(@NonNull TokenProvider.TokenResult result) {
        // Listener results arrive on the executor thread; the user callback is always run on the
        // main thread.
        ThreadUtils.runOnMainThread(new TokenResultRunnable(this, result));
    }
}
