/*
 * Builds the gateway "getTransferAccount" request. userId is checked non-null at runtime and sent
 * as the only parameter, and the access token goes to the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

public final class GetTransferAccountRequest extends GatewayRequest {

    public GetTransferAccountRequest(@NonNull final String userId, @NonNull String accessToken,
                                     @NonNull String serverApiVersion, @NonNull String projectId) {
        super("getTransferAccount", accessToken, serverApiVersion, projectId);

        Validate.checkNotNull(userId, "userId");

        putParameter("userId", userId);
    }

}
