package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * What a transfer account renewal replaces.
 */
public enum RenewalTargetType {
    PASSWORD,
    /**
     * ID_PASSWORD replaces both the id and the password; PASSWORD keeps the id.
     */
    ID_PASSWORD
}
