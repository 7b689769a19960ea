/*
 * Builds the gateway "renewTransferAccount" request. userId is the only parameter. The payload
 * holds the renewal mode name, the target type name, and an "account" map with id and password.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;
import java.util.Map;

public final class RenewTransferAccountRequest extends GatewayRequest {

    public RenewTransferAccountRequest(String userId,
                                       String accessToken,
                                       RenewalModeType renewalModeType,
                                       RenewalTargetType renewalTargetType,
                                       String accountId,
                                       String accountPassword,
                                       @NonNull String serverApiVersion, @NonNull String projectId) {
        super("renewTransferAccount", accessToken, serverApiVersion, projectId);

        Validate.checkNotNull(userId, "userId");

        putParameter("userId", userId);
        // The two enum arguments are not checked; a null one throws NullPointerException from
        // name(). The enum constant names are sent as plain strings.
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());
        Map<String, String> account = new HashMap<>();
        // An empty id or password is sent as null. For example, accountId "" and password "pw"
        // give {id=null, password=pw}. Both keys are always present in the account map.
        account.put("id", accountId == null || accountId.isEmpty() ? null : accountId);
        account.put("password", accountPassword == null || accountPassword.isEmpty() ? null : accountPassword);
        putPayload("account", account);
    }

}
