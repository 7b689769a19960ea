/*
 * Builds the gateway "transferAccountWithIdPLogin" request. It carries provider info, device
 * member info and an account id and password in the payload. Null is passed as the access token.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.HashMap;

public final class TransferAccountWithIdPLoginRequest extends GatewayRequest {

    public TransferAccountWithIdPLoginRequest(final String accountId,
                                              final String accountPassword,
                                              final AuthProviderConfiguration providerConfiguration,
                                              final AuthProviderCredential providerCredential,
                                              @NonNull String serverApiVersion, @NonNull String projectId) {
        super("transferAccountWithIdPLogin", null, serverApiVersion, projectId);

        putPayload("idPInfo", buildProviderInfo(providerConfiguration, providerCredential));
        putPayload("member", buildMemberInfo());

        // Unlike RenewTransferAccountRequest, id and password are sent exactly as given. Null or
        // empty values are not normalized, and neither value is checked.
        putPayload("account", new HashMap<String, String>() {{
            put("id", accountId);
            put("password", accountPassword);
        }});
    }

}
