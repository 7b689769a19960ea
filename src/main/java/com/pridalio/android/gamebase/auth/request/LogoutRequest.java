/*
 * Builds the gateway "logout" request. Both userId and accessToken are checked non-null at runtime
 * and sent as parameters.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

public final class LogoutRequest extends GatewayRequest {

    public LogoutRequest(@NonNull final String userId, @NonNull final String accessToken,
                         @NonNull String serverApiVersion, @NonNull String projectId) {
        super("logout", accessToken, serverApiVersion, projectId);

        Validate.checkNotNull(userId, "userId");
        Validate.checkNotNull(accessToken, "accessToken");

        putParameter("userId", userId);
        // The access token goes both to the base request and again as a request parameter.
        putParameter("accessToken", accessToken);
    }

}
