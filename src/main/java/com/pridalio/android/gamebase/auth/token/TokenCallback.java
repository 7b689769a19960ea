package com.pridalio.android.gamebase.auth.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Token callback; the adapter name says which adapter produced the token.
 */
public interface TokenCallback extends TokenCallbackBase {

    /**
     * Receive authentication token information.
     *
     * @param token AuthToken
     * @param errorMessage error message
     */
    void onTokenReceived(@NonNull final AuthToken token,
                         @Nullable final String errorMessage,
                         @Nullable final String adapterName);

}
