package com.pridalio.android.gamebase.auth.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Token callback; the provider name says which IdP the token was logged in with.
 */
public interface TokenCallback extends TokenCallbackBase {

    /**
     * Receive authentication token information.
     *
     * @param token AuthToken
     * @param providerName the IdP code
     * @param thirdIdPCode the third IdP code
     */
    void onTokenReceived(@NonNull final AuthToken token,
                         @Nullable final String providerName,
                         @Nullable final String thirdIdPCode);

}
