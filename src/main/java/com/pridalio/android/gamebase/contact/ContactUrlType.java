package com.pridalio.android.gamebase.contact;

/**
 * The customer service types launching tells (launching.app.customerService.type); NONE stands for
 * none told and NOT_DEFINED for a name this SDK does not know.
 */
public enum ContactUrlType {
    GAMEBASE, TOAST, CUSTOM, NONE, NOT_DEFINED
}
