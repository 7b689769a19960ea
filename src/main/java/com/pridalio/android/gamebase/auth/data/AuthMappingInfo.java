package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One IdP account mapped to the member (member.authList).
 */
public class AuthMappingInfo extends ValueObject {
    /**
     * No setters, so both values are read-only outside this package.
     */
    String idPCode;
    String userId;

    public String getIdPCode() {
        return idPCode;
    }

    public String getUserId() {
        return userId;
    }
}
