/*
 * Builds the gateway "addMapping" request, which links an identity-provider login to an existing
 * user. Both constructors send userId and the forcing flag as parameters. They also send provider
 * info and device member info as payload. The second constructor adds a forcingMappingKey, the
 * same field ForcingMappingTicket holds.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class AddMappingRequest extends GatewayRequest {

    public AddMappingRequest(final String userId,
                             final String accessToken, final boolean isForcing,
                             final AuthProviderConfiguration authProviderConfiguration,
                             final AuthProviderCredential authProviderCredential,
                             @NonNull String serverApiVersion, @NonNull String projectId) {
        super("addMapping", accessToken, serverApiVersion, projectId);

        // Only userId is checked here. A null configuration or credential fails later, inside
        // buildProviderInfo.
        Validate.checkNotNull(userId, "userId");

        putParameter("userId", userId);
        // The boolean is stored as given, so the flag is present whether it is true or false.
        putParameter("forcing", isForcing);
        putPayload("idPInfo", buildProviderInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", buildMemberInfo());
    }

    public AddMappingRequest(final String userId,
                             final String accessToken, final boolean isForcing, final String forcingMappingKey,
                             final AuthProviderConfiguration authProviderConfiguration,
                             final AuthProviderCredential authProviderCredential,
                             @NonNull String serverApiVersion, @NonNull String projectId) {
        super("addMapping", accessToken, serverApiVersion, projectId);

        Validate.checkNotNull(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", isForcing);
        // Unlike userId, forcingMappingKey goes in without a runtime null check.
        putParameter("forcingMappingKey", forcingMappingKey);
        putPayload("idPInfo", buildProviderInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", buildMemberInfo());
    }

}
