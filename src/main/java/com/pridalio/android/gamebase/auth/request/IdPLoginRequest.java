/*
 * Builds the gateway "idPLogin" request from a provider configuration and credential. The payload
 * carries the provider info as "idPInfo" and the device details as "member".
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class IdPLoginRequest extends GatewayRequest {

    public IdPLoginRequest(final AuthProviderConfiguration providerConfiguration,
                           final AuthProviderCredential providerCredential,
                           @NonNull String serverApiVersion, @NonNull String projectId) {
        // Null is passed as the access token, so the credential data travels only inside the
        // idPInfo payload. Neither argument is checked here.
        super("idPLogin", null, serverApiVersion, projectId);

        putPayload("idPInfo", buildProviderInfo(providerConfiguration, providerCredential));
        putPayload("member", buildMemberInfo());
    }

}
