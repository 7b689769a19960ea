/*
 * Builds the gateway "removeMapping" request, which unlinks a provider from a user. All three
 * inputs are checked non-null at runtime.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

public final class RemoveMappingRequest extends GatewayRequest {

    public RemoveMappingRequest(final String providerName, final String userId, final String accessToken,
                                @NonNull String serverApiVersion, @NonNull String projectId) {
        super("removeMapping", accessToken, serverApiVersion, projectId);

        Validate.checkNotNull(providerName, "providerName");
        Validate.checkNotNull(userId, "userId");
        Validate.checkNotNull(accessToken, "accessToken");

        // The provider name is sent under "idPCode", the same key buildProviderInfo and
        // buildTokenInfo use.
        putParameter("idPCode", providerName);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }

}
