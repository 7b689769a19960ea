/*
 * Builds the gateway "tokenLogin" request. The payload holds the "tokenInfo" map from
 * buildTokenInfo and the device details as "member".
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class TokenLoginRequest extends GatewayRequest {

    public TokenLoginRequest(@NonNull final String providerName, @NonNull final String headerAccessToken, @NonNull final String payloadAccessToken,
                             @Nullable final String subCode,
                             @Nullable final Map<String, Object> authExtraParams,
                             @NonNull String serverApiVersion, @NonNull String projectId) {
        // There are two tokens. headerAccessToken goes to the base request, and payloadAccessToken
        // goes into tokenInfo, where buildTokenInfo requires it to be non-null.
        super("tokenLogin", headerAccessToken, serverApiVersion, projectId);

        putPayload("tokenInfo", buildTokenInfo(providerName, payloadAccessToken, subCode, authExtraParams));
        putPayload("member", buildMemberInfo());
    }

}
