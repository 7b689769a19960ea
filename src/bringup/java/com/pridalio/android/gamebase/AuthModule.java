package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Bring-up scaffold (see README): no login until auth is in the build, so the token is the one a
 * host sets, as the real login would (none by default). Deleted when the real AuthModule is in the
 * build.
 */
public class AuthModule {
    private static final AuthModule instance = new AuthModule();

    private AuthToken authToken;
    private String lastLoggedInProvider;

    public static AuthModule getInstance() {
        return instance;
    }

    public String getUserId() {
        return authToken == null ? null : authToken.getUserId();
    }

    public String getAccessToken() {
        return authToken == null ? null : authToken.getAccessToken();
    }

    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }
}
