/*
 * Guest profile holding one user id, returned by getUserId and also put in the inherited map under
 * "userID".
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class GuestAuthProfile extends AuthProviderProfile {

    private String userId;

    GuestAuthProfile(final String userId) {
        this.userId = userId;
        put("userID", userId);
    }

    @Override
    public String getUserId() {
        return this.userId;
    }
}
