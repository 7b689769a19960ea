/*
 * Builds the gateway "temporaryWithdrawal" request. It sends userId as the only parameter with no
 * runtime check, and the access token goes to the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

public final class TemporaryWithdrawalRequest extends GatewayRequest {

    public TemporaryWithdrawalRequest(@NonNull final String userId,
                                      @NonNull final String accessToken,
                                      @NonNull final String serverApiVersion,
                                      @NonNull final String projectId) {
        super("temporaryWithdrawal", accessToken, serverApiVersion, projectId);

        putParameter("userId", userId);
    }

}
