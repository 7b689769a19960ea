/*
 * Builds the gateway "cancelTemporaryWithdrawal" request. It sends userId as the only parameter
 * and hands the access token to the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

public final class CancelTemporaryWithdrawalRequest extends GatewayRequest {

    public CancelTemporaryWithdrawalRequest(@NonNull final String userId,
                                            @NonNull final String accessToken,
                                            @NonNull final String serverApiVersion,
                                            @NonNull final String projectId) {
        super("cancelTemporaryWithdrawal", accessToken, serverApiVersion, projectId);

        // Unlike WithdrawRequest, userId gets no runtime check; only the annotation marks it
        // non-null.
        putParameter("userId", userId);
    }

}
