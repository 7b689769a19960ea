package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How a transfer account is renewed: AUTO lets the server make the new values, MANUAL sends the
 * game's own.
 */
public enum RenewalModeType {
    /**
     * AUTO leaves the request's id and password unused, since the server makes them.
     */
    AUTO,
    MANUAL
}
