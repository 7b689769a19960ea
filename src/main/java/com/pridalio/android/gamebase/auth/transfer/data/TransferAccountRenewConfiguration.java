package com.pridalio.android.gamebase.auth.transfer.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A renewal request: the mode, the target and, for MANUAL, the new id and password.
 */
public class TransferAccountRenewConfiguration extends ValueObject {
    /**
     * All four fields are final, so a configuration stays as built and can be passed on unchanged.
     */
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    /**
     * accountId and accountPassword carry the new values for MANUAL and may be null for AUTO; with
     * target PASSWORD only the password is new.
     */
    public TransferAccountRenewConfiguration(@NonNull RenewalModeType renewalModeType,
                                             @NonNull RenewalTargetType renewalTargetType,
                                             @Nullable String accountId,
                                             @Nullable String accountPassword) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
