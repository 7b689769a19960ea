package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The transfer account of a reply ("transfer"): the id and password another device logs in with.
 */
public class TransferAccountInfo extends ValueObject {
    private static final class Account {
        String id;
        String password;
    }

    /**
     * Created here, so both getters return null, not throw, when the account was never filled.
     */
    Account account = new Account();

    public String getAccountId() {
        return account.id;
    }

    public String getAccountPassword() {
        return account.password;
    }
}
