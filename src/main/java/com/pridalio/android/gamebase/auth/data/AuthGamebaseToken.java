package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The Gamebase token of a login answer ("token"), stored as JSON under auth_gamebase_token for the
 * next token login.
 */
public class AuthGamebaseToken extends ValueObject {
    /**
     * Package-private with no setters; outside the package only the access token is readable.
     */
    String accessToken;
    String accessTokenSecret;

    public String getAccessToken() {
        return accessToken;
    }
}
